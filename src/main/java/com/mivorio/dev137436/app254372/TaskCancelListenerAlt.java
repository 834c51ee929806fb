/*
 * When the dialog is cancelled, cancels the running loadTask with interruption allowed, resets
 * track info, calls hideProgress and removes dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio29098 radio;

    TaskCancelListenerAlt(Radio29098 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // No running task means there is nothing to undo, so the dialog is left alone.
        if (this.radio.loadTask == null) {
            return;
        }
        this.radio.loadTask.cancel(true);
        this.radio.resetTrackInfo();
        this.radio.hideProgress();
        this.radio.removeDialog(3);
    }
}
