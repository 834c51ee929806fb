/*
 * Holds no state of its own: each run reads and flips Radio29089's pendingFlag, so the blink phase
 * lives on the screen.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

/**
 * Each run flips Radio29089's time view between visible and invisible, so repeated posting makes
 * it blink.
 */
final class PositionTimerTask implements Runnable
{
	final Radio29089 radio;

	PositionTimerTask(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			// A true flag shows the view before flipping it; with no time view the run changes
			// nothing.
			radio.currentTimeView.setVisibility(radio.pendingFlag ? View.VISIBLE : View.INVISIBLE);
			radio.pendingFlag = !radio.pendingFlag;
		}
	}
}
