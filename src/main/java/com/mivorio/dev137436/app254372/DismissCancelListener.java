/*
 * Clears the radio's showingTrackInfo flag when the track-info dialog is cancelled.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class DismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio29083 radio;
  DismissCancelListener(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    radio.showingTrackInfo = false;
  }
}
