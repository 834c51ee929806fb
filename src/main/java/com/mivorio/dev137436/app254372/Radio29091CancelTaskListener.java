package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class Radio29091CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio29091 radio;

    Radio29091CancelTaskListener(Radio29091 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no load task, cancelling does nothing more. cancel(true) may interrupt the running
        // thread, and loadTask is cleared afterwards.
        if (radio.loadTask != null)
        {
            radio.loadTask.cancel(true);
            Radio29091.resetTrackInfoState(radio);
            Radio29091.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
