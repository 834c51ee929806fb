/*
 * Holds a Radio29089 and a ScrollView. trackInfoScrollY is read at run time, so the view lands at
 * the top only while that value is 0.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

/**
 * Scrolls Radio29089's info view to its saved position, which is the top for a new dialog.
 */
final class ScrollToTopRunnable implements Runnable
{
	final Radio29089 radio;
	final ScrollView scrollView;

	ScrollToTopRunnable(Radio29089 radio0, ScrollView scrollView0)
	{
		radio = radio0;
		scrollView = scrollView0;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
