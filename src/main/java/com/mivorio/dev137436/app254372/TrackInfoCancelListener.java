/*
 * Cancel listener for the track-info dialog; it resets Radio29086's showingTrackInfo flag so the
 * screen stops treating the dialog as open.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, for example with Back, clears showingTrackInfo.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio29086 radio;

    TrackInfoCancelListener(Radio29086 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
