/*
 * Makes the current-time view blink while it is posted. It shows or hides the view according to
 * the radio's autoStartEnabled flag, then flips that flag for the next run. Nothing happens when
 * the view is null.
 */
package com.mivorio.dev137436.app254372;

import android.view.View;

final class BlinkRunnable
  implements Runnable
{
  final Radio29083 radio;

  BlinkRunnable(Radio29083 radio)
  {
    this.radio = radio;
  }

  // Toggles the time view's visibility on each run
  @Override
  public final void run()
  {
    if(radio.timeCurrentView != null)
    {
      if(radio.autoStartEnabled)
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      boolean toggled;
      if(!radio.autoStartEnabled)
        toggled = true;
      else
        toggled = false;
      // Flipping the flag here means the next run takes the opposite visibility branch.
      radio.autoStartEnabled = toggled;
    }
  }
}
