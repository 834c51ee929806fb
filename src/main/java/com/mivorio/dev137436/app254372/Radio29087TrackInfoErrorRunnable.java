/*
 * Runnable that reports a failed Radio29087 track-info lookup. Toast.makeText needs a Looper
 * thread, so this must run on the UI thread.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class Radio29087TrackInfoErrorRunnable implements Runnable {

    final Radio29087 radio;

    Radio29087TrackInfoErrorRunnable(Radio29087 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Closes progress dialog 3 and shows a toast; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
