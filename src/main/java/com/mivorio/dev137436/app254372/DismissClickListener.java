/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog is clicked.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio29083 radio;
  DismissClickListener(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int which)
  {
    radio.showingTrackInfo = false;
  }
}
