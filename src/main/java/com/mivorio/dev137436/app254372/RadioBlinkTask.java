/*
 * Toggles the current-time view: each run applies blinkVisible, then negates it, so runs
 * alternate; with no view the flag stays put, and it never reposts itself.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class RadioBlinkTask implements Runnable
{
	RadioBlinkTask(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.blinkVisible)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
	private final Radio29094 radio;

}
