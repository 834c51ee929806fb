/*
 * Updates the Radio29088 player screen from the audio service's broadcasts: state changes,
 * playback position, now-playing text and errors. The activity passes itself to the constructor,
 * registers the receiver in onStart and unregisters it in onStop. Every update therefore goes
 * straight into the activity's package-visible fields and helpers, such as setTrackTitle,
 * setCurrentTime, updatePlayButtons, seekBar and timer. Every action is ignored unless the
 * activity's playlist matches the one the service plays, so another playlist's playback never
 * changes this screen.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29088$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes.
     */
    final Radio29088 owner;

    public Radio29088$AudioServiceReceiver(Radio29088 activity) {
        owner = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This first test guards the whole else-if chain, so when the service plays some other
		// playlist no action below runs at all.
		if (!owner.isPlayingPlaylist()) {
		} else if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
	   		String stateName = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
	   		int playerType = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
			// constant, and NullPointerException when the STATE extra is missing.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
				case Preparing:
					if (owner.audioService != null) {
						// The title is taken from the service itself, because a Preparing
						// broadcast carries no text.
						String title = owner.audioService.getNowPlayingText();
						owner.setTrackTitle(title);
					}
					owner.updatePlayButtons(true);
					// Paused starts the timer; Preparing, Stopped and Playing stop it and force
					// the time view visible, so the elapsed time stays readable after a pause
					// ends.
					if (owner.timer != null) {
						if (owner.currentTimeView != null) {
							owner.timer.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// A new track starts at the beginning, so both the seek bar and the time text
					// go back to zero.
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTime("0:00");
					break;
	
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before the reset.
					if (owner.seekBar == null) {
						owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
					}
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTime("0:00");
					owner.updatePlayButtons(false);
					if (owner.timer != null) {
						if (owner.currentTimeView != null) {
							owner.timer.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
                    // The title is blanked only when it is not already the no-track placeholder,
                    // so that placeholder stays on screen after a stop.
                    if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                        owner.setTrackTitle("");
                    }
                    break;

				case Playing:
					// Restart periodic refresh of elapsed time
					owner.updateNowPlaying();
					owner.updatePlayButtons(true);
					if (owner.timer != null) {
						if (owner.currentTimeView != null) {
							owner.timer.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;

				case Paused:
					owner.updatePlayButtons(false);
					if (owner.timer != null) {
						owner.timer.start();
					}
					break;
			}
			// Each state change redraws the list, so rows that depend on the current track or
			// player state follow it.
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
            if (owner.seekBar != null) {
                // The same position, defaulting to 0 when the extra is missing, drives the seek
                // bar and the formatted time; without a seek bar only the time text changes.
                int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                owner.seekBar.setProgress(position);
                owner.setCurrentTime(TimeFormatter.format(position));
            } else {
                int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
                owner.setCurrentTime(TimeFormatter.format(position));
            }
        } else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String title = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
            // Empty or missing text falls back to the no-track string. With a stopped service,
            // non-empty text is blanked unless the placeholder is already shown.
            if (title == null || title.length() == 0) {
                title = owner.getString(R.string.no_track);
            } else if (owner.audioService != null) {
                PlaybackState playerState = owner.audioService.getState();
                if (playerState == PlaybackState.Stopped) {
                    if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                        title = "";
                    }
                }
            }
            owner.setTrackTitle(title);
        } else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
			// An error broadcast without a message leaves the current title in place.
			if (message != null) {
                owner.setTrackTitle(message);
			}
		}
    }
}
