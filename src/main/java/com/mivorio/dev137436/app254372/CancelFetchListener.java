/*
 * Cancel listener for the fetch dialog. When a load task exists it cancels the task with
 * interruption, refreshes the track views, hides the refresh progress and removes dialog 3. With
 * no task it does nothing.
 */
package com.mivorio.dev137436.app254372;

import android.content.DialogInterface;

final class CancelFetchListener
  implements DialogInterface.OnCancelListener
{
  final Radio29083 radio;

  CancelFetchListener(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    if(radio.loadTask != null)
    {
      radio.loadTask.cancel(true);
      radio.updateTrackInfoViews();
      radio.hideRefreshProgress();
      radio.removeDialog(3);
    }
  }
}
