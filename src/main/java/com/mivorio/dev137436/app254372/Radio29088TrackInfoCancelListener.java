/*
 * Cancel listener for Radio29088's track-info dialog. Resetting showingTrackInfo to false is its
 * only effect; all other activity state is left untouched.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, for example with Back, clears showingTrackInfo.
 */
final class Radio29088TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio29088 radio;

    Radio29088TrackInfoCancelListener(Radio29088 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
