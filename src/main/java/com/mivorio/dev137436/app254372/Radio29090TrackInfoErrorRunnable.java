/*
 * Runnable that removes Radio29090's dialog 3, so a later showDialog(3) creates it again, then
 * shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

/**
 * Reports a failed track-info lookup. Toast needs a Looper thread, so this must run on the UI
 * thread.
 */
final class Radio29090TrackInfoErrorRunnable implements java.lang.Runnable 
{
	final Radio29090 radio;
	
	Radio29090TrackInfoErrorRunnable(Radio29090 radio0) 
	{
		radio = radio0;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}	
}
