/*
 * Clears the radio's showingTrackInfo flag on any dialog button click, whichever button the which
 * argument names.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Radio29097 radio;

    ResetFlagOnClick(Radio29097 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
