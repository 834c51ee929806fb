/*
 * Runs when the user cancels the track-info progress dialog; it stops any running lookup on
 * Radio29086 and takes down its progress UI.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio29086 radio;

    TrackInfoProgressCancelListener(Radio29086 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no track info task exists; otherwise cancels the task and removes
        // progress dialog 3.
        if (radio.trackInfoTask != null) {
            // The task is cancelled first, then the views, refresh progress and dialog are reset;
            // the trackInfoTask reference itself is left set.
            radio.trackInfoTask.cancel(true);
            radio.updateTrackInfoViews();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
