/*
 * Shows the audio service's current position and posts playbackRefresh again one second later
 * while playback continues. With a seek bar, both the bar and the time text follow the position
 * formatted by TimeFormatter. Without one, only the time text changes. A position of -1 shows as
 * 0:00.
 */
package com.mivorio.dev137436.app254372;

final class PlaybackProgressTaskAlt implements Runnable {
    final Radio29098 radio;

    PlaybackProgressTaskAlt(Radio29098 radio) {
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
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            // Once playback stops no repost is made, so the updates end.
            if (this.radio.audioService.isPlaying())
                this.radio.seekBar.postDelayed(this.radio.playbackRefresh, 1000L);
        } else {
            // Without a seek bar, timeView must be non-null while playing.
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying())
                this.radio.timeView.postDelayed(this.radio.playbackRefresh, 1000L);
        }
    }
}
