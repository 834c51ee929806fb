/*
 * Refreshes the playback position display once per call. While the service is playing it reposts
 * itself one second later, so the updates stop on their own once playback stops. Nothing happens
 * while audioService is null.
 */
package com.mivorio.dev137436.app254372;

final class Radio29092ProgressRunnable
    implements Runnable
{

    final Radio29092 radio;

    Radio29092ProgressRunnable(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int k = radio.audioService.getPosition();
                // A position of -1 means none is known: the bar receives -1 unchanged and the
                // clock shows 0:00.
                if (k != -1)
                {
                    radio.seekBar.setProgress(k);
                    radio.setCurrentTime(TimeFormatter.format(k));
                } else
                {
                    radio.seekBar.setProgress(k);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                // Without a seek bar, only the clock text is updated and the repost goes through
                // currentTimeView instead.
                int j = radio.audioService.getPosition();
                if (j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
