/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so that state no longer
 * counts as shown.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio29098 radio;

    ResetFlagOnCancelAlt(Radio29098 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
