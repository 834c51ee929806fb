/*
 * Copies the audio service's playback position into Radio29096's seek bar and current-time text.
 * While the service plays, it keeps the updates going by reposting activity.progressRunnable one
 * second later. Positions other than -1 are formatted with TimeFormatter.format. This class only
 * continues the loop; something else must post progressRunnable to start it.
 */
package com.mivorio.dev137436.app254372;

final class Radio29096ProgressUpdateRunnable implements Runnable {
    final Radio29096 activity;

    Radio29096ProgressUpdateRunnable(Radio29096 activity) {
        this.activity = activity;
    }

    public void run() {
        // Nothing happens while audioService is null, and the update loop stops until it is posted
        // again.
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00", though the seek bar still receives -1 unchanged.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // The runnable reposts itself every 1000 ms only while playing, so pausing ends
                // the loop.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            } else {
                // Without a seek bar, the repost goes through currentTimeView, which must then be
                // non-null.
                int position = activity.audioService.getPosition();
                if (position != -1)
                    activity.setCurrentTime(TimeFormatter.format(position));
                else
                    activity.setCurrentTime("0:00");
                if (activity.audioService.isPlaying())
                    activity.currentTimeView.postDelayed(activity.progressRunnable, 1000L);
            }
    }
}
