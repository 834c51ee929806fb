/*
 * Cancel handler for a dialog: only when a task is running is it cancelled with true, the track
 * info display refreshed, and progress and dialog 3 removed.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
	LoadCancelListener(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.currentTask != null)
		{
			radio.currentTask.cancel(true);
			
		    radio.updateTrackInfoDisplay();
			
			radio.hideProgress();
			radio.removeDialog(3);
		}
	}
	
	private final Radio29094 radio;

}
