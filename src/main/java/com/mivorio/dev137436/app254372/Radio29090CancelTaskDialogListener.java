/*
 * Cancel listener that stops Radio29090's pendingTask with cancel(true), then calls the activity's
 * resetTrackInfoState and clearTrackInfoTask helpers.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 aborts the pending lookup with interruption. Without a task, nothing is
 * done.
 */
final class Radio29090CancelTaskDialogListener implements DialogInterface.OnCancelListener 
{
	final Radio29090 radio;
	
	Radio29090CancelTaskDialogListener(Radio29090 radio0) { radio = radio0; }
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		if (radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			Radio29090.resetTrackInfoState(radio);
			Radio29090.clearTrackInfoTask(radio);
			// Removing dialog 3 rather than dismissing it means a later showDialog(3) builds it
			// anew.
			radio.removeDialog(3);
		}
	}
}
