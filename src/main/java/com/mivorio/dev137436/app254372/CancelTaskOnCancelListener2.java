package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio29096 activity;

    CancelTaskOnCancelListener2(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when no task is pending. Otherwise it cancels the task with interruption
     * allowed, then removes dialog 3.
     */
    public void onCancel(DialogInterface dialog) {
        if (activity.pendingTrackInfoTask != null) {
            activity.pendingTrackInfoTask.cancel(true);
            Radio29096.access$5000(activity);
            Radio29096.access$4200(activity);
            activity.removeDialog(3);
        }
    }
}
