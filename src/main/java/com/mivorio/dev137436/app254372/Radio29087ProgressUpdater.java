/*
 * Self-rescheduling progress tick for Radio29087. Each run reads the audio service position and
 * writes it to the seek bar, when there is one, and to the time text. While the service is playing
 * it posts radio.progressRunnable again one second later. With no audio service bound it does
 * nothing.
 */
package com.mivorio.dev137436.app254372;

final class Radio29087ProgressUpdater implements Runnable {

    final Radio29087 radio;

    Radio29087ProgressUpdater(Radio29087 radio) {
        this.radio = radio;
    }

    // Updates the seek bar / time display and re-posts itself every second while playing.
    @Override
    public final void run() {
        if (radio.audioService == null) {
            // Nothing is re-posted on this path, so the one-second loop stops until something
            // posts the runnable again.
            return;
        }
        if (radio.seekBar != null) {
            int pos = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00.
            if (pos != -1) {
                radio.seekBar.setProgress(pos);
                radio.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.setCurrentTimeText("0:00");
            }
            // Re-posts itself one second later only while playing, so the loop ends once playback
            // stops or pauses.
            if (radio.audioService.isPlaying()) {
                // What gets posted is the runnable held in radio.progressRunnable, not necessarily
                // this instance, so the loop runs through whatever that field holds.
                radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }
        } else {
            // Without a seek bar, the time view carries the one-second loop.
            Radio29087.syncService();
            int pos = radio.audioService.getPosition();
            if (pos != -1) {
                radio.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                radio.setCurrentTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
