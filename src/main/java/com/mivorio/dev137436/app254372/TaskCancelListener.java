/*
 * When the dialog is cancelled, cancels the pending track-info task with interruption allowed,
 * resets track info, clears the task and removes dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio29097 radio;

    TaskCancelListener(Radio29097 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // No pending task means there is nothing to undo, so the dialog is left alone.
        if (radio.trackInfoTask == null) {
            return;
        }
        radio.trackInfoTask.cancel(true);
        radio.resetTrackInfo();
        radio.clearTrackInfoTask();
        radio.removeDialog(3);
    }
}
