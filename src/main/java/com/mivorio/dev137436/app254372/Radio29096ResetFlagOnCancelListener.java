/*
 * Dialog cancel listener whose only effect is lowering Radio29096's showingTrackInfo flag. It
 * changes no other state.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29096ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio29096 activity;

    Radio29096ResetFlagOnCancelListener(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as pressing one of its buttons.
     */
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
