/*
 * Flips the current-time view between visible and invisible on each run, applying indicatorOn and
 * then inverting it. Nothing happens while the view is null.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class ToggleIndicatorRunnable implements Runnable
{
	final Radio29090 radio;
	
	ToggleIndicatorRunnable(Radio29090 radio0) { radio = radio0; }
	
	@Override
	public final void run() 
	{
		if (radio.currentTimeView != null)
		{
			if (radio.indicatorOn)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.indicatorOn = !radio.indicatorOn;
		}
	}
}
