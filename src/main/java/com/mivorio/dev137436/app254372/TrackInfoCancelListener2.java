package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, for example with Back, clears showingTrackInfo.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio29088 radio;

    TrackInfoCancelListener2(Radio29088 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
