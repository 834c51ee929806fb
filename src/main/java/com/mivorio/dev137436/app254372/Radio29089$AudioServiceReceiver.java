/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons, time
 * text, seek bar and track title. Every branch runs only while isPlaylistPlaying holds, so news
 * about a playlist held elsewhere is dropped. State changes pick the visible button and start or
 * stop the activity's positionTimer. Position changes move the seek bar and time text. Text and
 * error broadcasts go through setTrackTitle, so the activity's statusText stays in step with the
 * screen.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29089$AudioServiceReceiver extends BroadcastReceiver {
	final Radio29089 activity;


	public Radio29089$AudioServiceReceiver(Radio29089 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio29089 activity = this.activity;
		final String action = intent.getAction();

		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
						0);
				// The STATE extra must name a PlaybackState constant, because valueOf rejects null
				// and any other text.
				PlaybackState playbackState = PlaybackState
						.valueOf(state);

				switch (playbackState) {
				case Stopped:
					// The seek bar reference may have been cleared in onStop, so it is looked up
					// again before its progress is reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.positionTimer != null
							&& activity.currentTimeView != null) {
						activity.positionTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it shows something other than the no-track
					// text, so that placeholder survives a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				// Preparing takes the title straight from the service, resets the time to 0:00 and
				// shows the pause button before any audio plays.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.positionTimer != null
							&& activity.currentTimeView != null) {
						activity.positionTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");

					break;
				case Playing:
					activity.updatePlaybackUi();

					activity.updatePlayPauseButtons(true);
					if (activity.positionTimer != null
							&& activity.currentTimeView != null) {
						activity.positionTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				// Paused is the only state that starts positionTimer; the other handled states
				// stop it when the time view is known.
				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}

					break;
				}

				// Rows are redrawn after every state broadcast so the list reflects the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Both branches show the position as text; the seek bar moves only when it has
				// been found.
				if (activity.seekBar != null) {
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev137436.app254372.extra.SEEK_POSITION",
									0);

					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter
							.format(seekPosition));
				} else {
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev137436.app254372.extra.SEEK_POSITION",
									0);

					activity.setCurrentTimeText(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");

				// Empty text falls back to the no-track string. With the service stopped, a title
				// other than that placeholder is replaced by an empty one instead of the new text.
				if (nowPlayingText == null
						|| nowPlayingText.length() == 0) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");

				// An error broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
