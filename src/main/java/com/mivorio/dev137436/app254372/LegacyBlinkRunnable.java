/*
 * Makes Radio29084's current-time view blink. Each run shows or hides the view by the ready flag,
 * then inverts ready so the next run does the opposite. A null view skips everything.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class LegacyBlinkRunnable
  implements Runnable
{
  final Radio29084 radio;

  LegacyBlinkRunnable(Radio29084 radio)
  {
    this.radio = radio;
  }

  // Toggles the time view's visibility on each run
  @Override
  public final void run()
  {
    if(radio.currentTimeView != null)
    {
      if(radio.ready)
        radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      boolean toggled;
      if(!radio.ready)
        toggled = true;
      else
        toggled = false;
      // Reusing ready as the blink phase means it flips on every run while the view exists.
      radio.ready = toggled;
    }
  }
}
