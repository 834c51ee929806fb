/*
 * Runnable that scrolls the given view vertically to the saved trackInfoScrollY, with horizontal
 * offset zero, whenever it runs.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class Radio29092ScrollRunnable
    implements Runnable
{

    final Radio29092 radio;
    final ScrollView scrollView;

    Radio29092ScrollRunnable(Radio29092 radio1, ScrollView scrollview)
    {
        radio = radio1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
