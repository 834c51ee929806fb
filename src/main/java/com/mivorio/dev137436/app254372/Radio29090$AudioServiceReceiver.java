/*
 * Mirrors audio-service broadcasts into the radio activity's views and controls. A broadcast is
 * dropped unless the activity's playlist matches the one the service holds. Otherwise the action
 * picks a branch: a state change updates the controls, the progress task and the list, a position
 * change sets the seek bar and time label, a now-playing change sets the status line, and an error
 * shows its message. Every effect goes through the held activity's package-level fields and
 * methods.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio29090$AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(radio.isPlaylistActive()) {
            if("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws when the STATE extra is missing or is not a
                // constant name, so senders must always include a valid one.
                switch(PlaybackState.valueOf(stateName)) {
                default:
                    break;

                // Preparing and Playing show the pause button and Stopped and Paused show play.
                // Paused alone starts the repeating progress task; the other three stop it.
                case Preparing:
                    if(radio.audioService != null)
                        radio.setStatusText(radio.audioService.getNowPlayingText());
                    radio.updatePlayControls(true);
                    radio.stopProgressUpdates();
                    if(radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeText("0:00");
                    break;

                // A stopped player blanks the status line unless the line already holds the
                // no-track message, which is kept.
                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayControls(false);
                    radio.stopProgressUpdates();
                    if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setStatusText("");
                    break;

                case Playing:
                    radio.updateTrackInfo();
                    radio.updatePlayControls(true);
                    radio.stopProgressUpdates();
                    break;

                case Paused:
                    radio.updatePlayControls(false);
                    radio.startProgressUpdates();
                    break;
                }
                // Redraws the list after any state branch so the rows follow the new player state;
                // the cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
                // The time label is updated with or without a seek bar. The bar only moves when
                // the activity has already looked it up, and a missing extra reads as position 0.
                if(radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track message. A real text is still
                // blanked when the service reports Stopped and the status line is not already the
                // no-track message, so a stopped player's line stays empty.
                if(statusText == null || statusText.length() == 0) {
                    statusText = radio.getString(R.string.no_track);
                } else
                if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    statusText = "";
                radio.setStatusText(statusText);
            } else
            if(!"com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
                if(statusText != null)
                    radio.setStatusText(statusText);
            }
        }
    }

    final Radio29090 radio;

    public Radio29090$AudioServiceReceiver(Radio29090 radio) {
        super();
        this.radio = radio;
    }
}
