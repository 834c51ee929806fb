/*
 * Runs on Radio29088 to end a track-info lookup that found nothing, taking down its progress
 * dialog and telling the user.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class ShowNoTrackRunnable implements Runnable {

    /**
     * The activity whose dialog is removed; it is also the context the toast is built from.
     */
    final Radio29088 radio;

    ShowNoTrackRunnable(Radio29088 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Closes progress dialog 3 and shows a toast; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
