/*
 * Button listener for the track-info dialog; it ignores which button was pressed and always resets
 * Radio29086's showingTrackInfo flag.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, the same as the cancel path.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio29086 radio;

    TrackInfoOkListener(Radio29086 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
