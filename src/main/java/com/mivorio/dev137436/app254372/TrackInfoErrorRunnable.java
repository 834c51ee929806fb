/*
 * Error path for fetching track info: removes dialog 3 and shows the unable_to_get_track_info
 * toast. Unlike the success callbacks, it leaves the refresh progress as is.
 */
package com.mivorio.dev137436.app254372;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Radio29083 radio;

  TrackInfoErrorRunnable(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }
}
