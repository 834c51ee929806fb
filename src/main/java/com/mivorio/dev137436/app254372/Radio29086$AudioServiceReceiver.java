/*
 * Turns playback broadcasts from the audio service into changes to the activity's play and pause
 * buttons, seek bar, time text, track title, frosting animation and list rows. The activity
 * registers it in onStart for the state, position, now-playing text, track and error actions, and
 * unregisters it in onStop. Every broadcast is ignored unless the activity's playlist matches the
 * one the service holds, so this screen never shows another playlist's progress. It reads and
 * writes the activity's package-private fields directly, and because those views are looked up
 * lazily they may be null and are checked before use.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29086$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service reference are updated; set once in the constructor and
	 * never replaced.
	 */
	final Radio29086 radio;
	
	/**
	 * Constructor.
	 */
	public Radio29086$AudioServiceReceiver(Radio29086 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only handle updates while this activity's playlist is playing.

		if (radio.isPlaylistPlaying()) {

			if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);

				// A missing state extra ends handling here, so the list refresh at the end of this
				// branch is skipped too.
				if (state == null) {
					return;
				}
				PlaybackState playbackState;
				// valueOf throws for a name that is not a PlaybackState constant; the broadcast is
				// then dropped, again without refreshing the list.
				try {
					playbackState = PlaybackState.valueOf(state);
				} catch (IllegalArgumentException e) {
					return;
				}

				switch (playbackState) {
				case Preparing:

					// Set track title

					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					// Show pause button

					radio.updatePlayPauseButtons(true);

					// Hide frost and show time

					if (radio.frostingAnimator != null
							&& radio.currentTimeView != null) {
						radio.frostingAnimator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clear progress bar and current time display

					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					// A track that is preparing has not played yet, so the time display starts
					// again from 0:00.
					radio.setCurrentTime("0:00");

					break;
				case Playing:

					// Re-reads position and title from the service and, while it is playing,
					// schedules the periodic position updater.
					radio.refreshPlaybackUi();

					// Show pause button

					radio.updatePlayPauseButtons(true);

					// Hide frost and show time

					if (radio.frostingAnimator != null
							&& radio.currentTimeView != null) {
						radio.frostingAnimator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				case Paused:

					// Show play button.

					radio.updatePlayPauseButtons(false);

					// Show frost

					if (radio.frostingAnimator != null) {
						radio.frostingAnimator.start();
					}

					break;
				case Stopped:

					// Clear progress bar and reset time

					if (radio.seekBar == null) {
						// The seek bar is looked up again here because onStop sets it to null, and
						// a stop can be the first state seen after a restart.
						radio.seekBar = (SeekBar) radio
								.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.frostingAnimator != null
							&& radio.currentTimeView != null) {
						radio.frostingAnimator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clear the track title

					if (radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
						// The title is blanked only when it currently holds something other than
						// the no-track string, so that placeholder stays visible after a stop.
						radio.setTrackTitle("");
					} 
					break;
				default:
					break;
				}

				// Refresh the list for the new state

				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				// Runs for every parsed state, including ones with no case above, so rows can
				// redraw their per-track state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 when absent, and the time text is updated even
				// when there is no seek bar to move.
				if (radio.seekBar != null) {
					int progress = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(progress);

					radio.setCurrentTime(
							TimeFormatter.format(progress));
				} else {
					int progress = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(
							TimeFormatter.format(progress));
				}

			} else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String msg;
				msg = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
				// An absent or empty text falls back to the no-track string.
				if (msg == null || msg.length() == 0) {
					msg = radio.getString(R.string.no_track);
				} else {

					// If the audio is stopped, don't display the text.

					if (radio.audioService != null
							&& radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
						// While the service is stopped and a real title is showing, the title is
						// cleared rather than replaced with the new text.
						msg = "";
					}
				}

				radio.setTrackTitle(msg);
			} else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
				String msg = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title as it is.
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}

}
