/*
 * Removes dialog 3, then shows a long toast saying the track info could not be fetched, using the
 * radio as context.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class TrackInfoErrorTaskAlt implements Runnable {
    final Radio29098 radio;

    TrackInfoErrorTaskAlt(Radio29098 radio) {
        this.radio = radio;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
