/*
 * Toggles the current-time view of one Radio29095 instance between visible and invisible and keeps
 * that instance's currentTimeHidden flag in step. It never schedules itself, so any repetition
 * comes from whoever posts it.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class Radio29095BlinkRunnable implements Runnable
{
	Radio29095BlinkRunnable(Radio29095 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
		// Flips visibility on each run, so posting it repeatedly makes the time text blink.
		if (radio.timeCurrentView != null)
		{
			if (radio.currentTimeHidden)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			
			// The flag flips only when the view exists, so with a null view currentTimeHidden
			// keeps its value.
			radio.currentTimeHidden = !radio.currentTimeHidden;
		}
	}
	
	private final Radio29095 radio;

}
