/*
 * Cancelling the dialog stops a pending track-info task, if any, then refreshes the track display,
 * hides refresh progress and removes dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio29095 activity;

    CancelTaskOnCancelListener(Radio29095 activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling changes nothing.
        if (activity.pendingTrackInfoTask != null) {
            activity.pendingTrackInfoTask.cancel(true);
            activity.updateTrackInfoDisplay();
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }
}
