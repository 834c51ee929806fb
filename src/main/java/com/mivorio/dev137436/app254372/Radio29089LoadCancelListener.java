/*
 * Cancel listener that acts only while trackInfoTask is set. It cancels the task with
 * interruption, drops trackInfoItem and trackInfoTask, and removes dialog 3, so a second cancel
 * finds no task and does nothing.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

/**
 * Cancelling Radio29089's dialog 3 aborts the running track-info lookup.
 */
final class Radio29089LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio29089 radio;

	Radio29089LoadCancelListener(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
