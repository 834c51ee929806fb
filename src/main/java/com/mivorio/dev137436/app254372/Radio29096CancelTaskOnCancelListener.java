/*
 * Dialog cancel listener for Radio29096 that stops a pending track-info lookup. It then resets the
 * track-info state, hides the refresh progress and drops dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29096CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio29096 activity;

    Radio29096CancelTaskOnCancelListener(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when no task is pending. Otherwise it cancels the task with interruption
     * allowed, then removes dialog 3.
     */
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            // The UI is cleared only after the cancel request, so the lookup has already been told
            // to stop.
            activity.resetTrackInfo();
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }
}
