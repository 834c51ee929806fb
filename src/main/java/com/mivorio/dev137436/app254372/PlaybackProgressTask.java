/*
 * Shows the audio service's current position and posts progressUpdater again one second later
 * while playback continues. With a seek bar, both the bar and the time text follow the position.
 * Without one, the track state is refreshed first and only the time text changes. A position of -1
 * shows as 0:00.
 */
package com.mivorio.dev137436.app254372;

final class PlaybackProgressTask implements Runnable {
    final Radio29097 radio;

    PlaybackProgressTask(Radio29097 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no service bound nothing updates and nothing is reposted.
        if (this.radio.audioService == null) {
            return;
        }
        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setCurrentTime(this.radio.formatTime(position));
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Once playback stops no repost is made, so the updates end.
                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
        } else {
            this.radio.refreshTrackState();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setCurrentTime(this.radio.formatTime(position));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // This branch posts through currentTimeView, so that view must exist here.
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
