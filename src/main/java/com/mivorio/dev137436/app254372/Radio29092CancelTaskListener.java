/*
 * Dialog cancel listener that does nothing without a load task. Otherwise it cancels the task with
 * interruption allowed, resets track info, hides the refresh progress and removes dialog 3.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29092CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio29092 radio;

    Radio29092CancelTaskListener(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.loadTask != null)
        {
            radio.loadTask.cancel(true);
            radio.resetTrackInfo();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
