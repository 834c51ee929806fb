/*
 * Button handler that clears showingTrackInfo for any button, since which is ignored;
 * PlaybackCancelListener covers the cancel path.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class PlaybackDismissListener implements DialogInterface.OnClickListener
{
	PlaybackDismissListener(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
	
	private final Radio29094 radio;

}
