/*
 * Reports a failed track-info lookup on Radio29096. It first removes dialog 3, then shows a long
 * toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class Radio29096ShowTrackInfoErrorRunnable implements Runnable {
    final Radio29096 activity;

    Radio29096ShowTrackInfoErrorRunnable(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Removes dialog 3 before the long toast saying track info is unavailable.
     */
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
