/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the track
 * info as on screen.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio29087 radio;

    DialogCancelListener(Radio29087 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
