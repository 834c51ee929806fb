/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast, using the
 * activity as context.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
	TrackInfoErrorTask(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Radio29094 radio;

}
