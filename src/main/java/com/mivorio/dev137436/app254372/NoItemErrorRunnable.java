/*
 * Removes dialog 3 from Radio29089, then shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

/**
 * Reports on Radio29089's UI thread that there was no item to look up.
 */
final class NoItemErrorRunnable implements Runnable
{
	final Radio29089 radio;

	NoItemErrorRunnable(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
