/*
 * Updates the playback time display once and posts the activity's updateTimeRunnable again after
 * 1000 ms while the service reports playing. It does nothing when no audio service is set.
 */
package com.mivorio.dev137436.app254372;

final class ProgressUpdateRunnable implements java.lang.Runnable 
{
	final Radio29090 radio;
	
	ProgressUpdateRunnable(Radio29090 radio0)
	{
		radio = radio0;
	}
	
	@Override
	public final void run() {
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				// Update time and progress using the seekBar
				int pos = radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time text falls back to
				// 0:00.
				if (pos != -1)
				{					
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.format(pos));
				}
				else
				{
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					// When playback has stopped nothing is posted, so the one-second loop ends
					// here.
					radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000);
				}
			}
			else
			{
				// Without a seek bar only the time text changes, and the repeat is posted on
				// currentTimeView instead.
				Radio29090.initPlaybackView();
				int pos = radio.audioService.getPosition();
				if (pos != -1) 
				{
					radio.setTimeText(TimeFormatter.format(pos)); 
				}
				else
				{
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
				{
					radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000);
				}
			}
		}
	} 
}
