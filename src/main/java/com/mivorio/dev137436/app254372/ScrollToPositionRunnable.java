/*
 * Scrolls the track-info view back to the vertical offset stored in trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable 
{
	final Radio29090 radio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Radio29090 radio0, ScrollView scrollView0) 
	{
		radio = radio0;
		scrollView = scrollView0;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
