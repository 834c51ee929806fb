package com.mivorio.dev137436.app254372;

import android.view.View;

final class ProgressListener implements Runnable
{
	ProgressListener(Radio29095 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
		// Flips visibility on each run, so posting it repeatedly makes the time text blink.
		if (radio.timeCurrentView != null)
		{
			if (radio.flag)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			
			radio.flag = !radio.flag;
		}
	}
	
	private final Radio29095 radio;

}
