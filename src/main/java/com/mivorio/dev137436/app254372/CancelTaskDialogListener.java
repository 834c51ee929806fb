/*
 * When the progress dialog is cancelled, cancels any running track-info task with interruption,
 * restores the views, hides the refresh indicator and removes dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Radio29087 radio;

    CancelTaskDialogListener(Radio29087 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, nothing is done and dialog 3 is not removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.updateTrackInfoViews();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
