/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so that state no longer
 * counts as shown.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio29097 radio;

    ResetFlagOnCancel(Radio29097 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
