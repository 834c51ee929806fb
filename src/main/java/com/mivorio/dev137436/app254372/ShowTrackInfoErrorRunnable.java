/*
 * Removes dialog 3 and shows a long toast, using the activity as context, saying track info could
 * not be fetched.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Radio29095 activity;

    ShowTrackInfoErrorRunnable(Radio29095 activity) {
        this.activity = activity;
    }

    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
