/*
 * Scrolls the view to x 0 and radio's trackInfoScrollY, reading that value when it runs rather
 * than when the task was created.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
	ScrollToPositionTask(Radio29094 r, ScrollView view)
	{
		radio = r;
		scrollView = view;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
	private final ScrollView scrollView;
	private final Radio29094 radio;

}
