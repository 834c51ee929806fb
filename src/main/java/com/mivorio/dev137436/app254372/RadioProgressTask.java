/*
 * Refreshes the playback position from the audio service: sets the seek bar if present and the
 * time text, then reposts nowPlayingUpdater after 1000 ms while playing, so updates stop once
 * playback stops.
 */
package com.mivorio.dev137436.app254372;

final class RadioProgressTask implements Runnable
{
	RadioProgressTask(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
		int current;
		
		// With no audio service nothing is shown and nothing is reposted.
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				current = radio.audioService.getPosition();
				
				// A position of -1 shows "0:00" instead of a formatted time.
				if (current != -1)
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText(TimeFormatter.format(current));
				}
				else
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText("0:00"); //$NON-NLS-1$
				}
				
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.nowPlayingUpdater, 1000);
			}
			else
			{
				
				current = radio.audioService.getPosition();
				
				if (current != -1)
					radio.setTimeText(TimeFormatter.format(current));
				else
					radio.setTimeText("0:00"); //$NON-NLS-1$
				
				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.nowPlayingUpdater, 1000);
			}
		}
	}
	
	private final Radio29094 radio;

}
