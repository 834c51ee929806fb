/*
 * Refreshes the playback position from the bound audio service. With a seek bar it sets both the
 * bar and the time text. Without one it syncs the service and sets only the time text. Nothing
 * happens while the service is null.
 */
package com.mivorio.dev137436.app254372;

final class ProgressUpdater
  implements Runnable
{
  final Radio29083 radio;

  ProgressUpdater(Radio29083 radio)
  {
    this.radio = radio;
  }

  // Updates the playback position and reschedules itself every second while playing
  @Override
  public final void run()
  {
    if(radio.audioService != null)
    {
      if(radio.seekBar != null)
      {
        int position = radio.audioService.getPosition();
        // A position of -1 shows "0:00"; otherwise TimeFormatter formats the position.
        if(position != -1)
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        } else
        {
          // The bar receives -1 itself in this branch, not 0.
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        // Reposting stops once playback is not playing, so another post is needed to resume
        // updates.
        if(radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      } else
      {
        // The no-seek-bar path reposts through timeCurrentView, which must then be non-null while
        // playing.
        Radio29083.syncService();
        int position = radio.audioService.getPosition();
        if(position != -1)
          radio.setTimeText(TimeFormatter.format(position));
        else
          radio.setTimeText("0:00");
        if(radio.audioService.isPlaying())
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
      }
    }
  }
}
