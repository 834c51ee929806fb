/*
 * Copies the audio service's playback position into the Radio29095 seek bar and time text, and
 * keeps the updates going by reposting radio.positionUpdater one second later while the service
 * plays. With no audio service it neither updates nor reposts.
 */
package com.mivorio.dev137436.app254372;

final class Radio29095PositionRunnable implements Runnable
{
	Radio29095PositionRunnable(Radio29095 r)
	{
		radio = r;
	}
	
	@Override
	public final void run()
	{
		// Updates position and time text, then reposts itself after 1000 ms only while playing;
		// once not playing the loop ends.
		int current;
		
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				current = radio.audioService.getPosition();
				
				// A position of -1 shows "0:00".
				if (current != -1)
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText(Radio29095.formatTime(current));
				}
				else
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText("0:00"); //$NON-NLS-1$
				}
				
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			}
			else
			{
				// Without a seek bar, Radio29095.resetPlaybackView runs first and the repost goes
				// through timeCurrentView instead.
				Radio29095.resetPlaybackView();
				
				current = radio.audioService.getPosition();
				
				if (current != -1)	
					radio.setTimeText(Radio29095.formatTime(current));
				else
					radio.setTimeText("0:00"); //$NON-NLS-1$
				
				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
	
	private final Radio29095 radio;

}
