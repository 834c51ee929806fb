/*
 * On dialog cancel, clears Radio29094's showingTrackInfo flag so the flag stays in step with the
 * dialog being gone.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener
{
	PlaybackCancelListener(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
	
	private final Radio29094 radio;

}
