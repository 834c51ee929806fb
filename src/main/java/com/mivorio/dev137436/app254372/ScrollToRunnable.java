/*
 * Scrolls the given view to x 0 and the radio's trackInfoScrollY, reading that offset when run
 * rather than when constructed.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
  final Radio29083 radio;
  final ScrollView view;

  ScrollToRunnable(Radio29083 radio, ScrollView scrollview)
  {
    this.radio = radio;
    view = scrollview;
  }

  @Override
  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
