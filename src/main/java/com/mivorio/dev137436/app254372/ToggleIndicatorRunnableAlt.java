/*
 * Each run applies ready to timeCurrentView's visibility and then inverts ready, so successive
 * runs blink the view. Nothing happens while the view is null.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class ToggleIndicatorRunnableAlt implements Runnable
{
	final Radio29091 radio;
	
	ToggleIndicatorRunnableAlt(Radio29091 radio0) { radio = radio0; }
	
	@Override
	public final void run() 
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.ready)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.ready = !radio.ready;
		}
	}
}
