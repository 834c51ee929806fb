/*
 * Click listener for Radio29088's track-info dialog. The which argument is ignored, and setting
 * showingTrackInfo to false is its only effect.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, the same as the cancel path.
 */
final class Radio29088TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio29088 radio;

    Radio29088TrackInfoOkListener(Radio29088 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
