/*
 * Reads the playback position from Radio29089's audio service and writes it to the seek bar and
 * the elapsed-time text.
 */
package com.mivorio.dev137436.app254372;

/**
 * Refreshes Radio29089's seek bar and elapsed-time text, and re-posts itself every 1000 ms while
 * playing.
 */
final class UpdateTimeTask implements Runnable
{
	final Radio29089 radio;

	UpdateTimeTask(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void run()
	{
		// With no service bound, nothing is updated and nothing is re-posted, so the repeating
		// updates stop.
		if (radio.audioService != null)
		{
			int pos = radio.audioService.getPosition();
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(pos);
			}
			// A position of -1 shows "0:00" instead of formatting a negative time.
			radio.setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
			// The task is re-posted only while playing; once playback stops, the loop ends until
			// something posts it again.
			if (radio.audioService.isPlaying())
			{
				if (radio.seekBar != null)
				{
					radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000);
				}
				else
				{
					// With no seek bar, currentTimeView must exist, because it carries the
					// re-post.
					radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000);
				}
			}
		}
	}
}
