/*
 * Reports a failed track info fetch for Radio29097. It touches only the activity's dialogs and a
 * toast, so it has to run on the UI thread.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

/**
 * Removes dialog 3 before showing a long toast with the failure text.
 */
final class Radio29097TrackInfoErrorTask implements Runnable {
    final Radio29097 radio;

    Radio29097TrackInfoErrorTask(Radio29097 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
