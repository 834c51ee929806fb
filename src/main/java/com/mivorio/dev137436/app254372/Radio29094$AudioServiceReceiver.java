/*
 * Updates the radio activity's playback controls from the audio service's broadcasts, but only
 * while the service is playing this activity's playlist. A state change sets the play/pause
 * buttons, seek bar, time text, repeating list helper and title, then redraws the list. Position
 * changes move the seek bar and time text, and now-playing text changes and errors replace the
 * title. The receiver reads and writes the activity's package-level fields directly, so those
 * fields must stay visible inside the package.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29094$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields this receiver updates; it is set once, in the constructor.
	 */
	final Radio29094 activity;

	public Radio29094$AudioServiceReceiver(Radio29094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// If no service is bound, there is no playlist, or the service holds a different playlist,
		// the whole broadcast is dropped.
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
		if (isPlayingThisPlaylist) {
			if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
				intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must always
				// supply a valid constant name.
				PlaybackState playState = PlaybackState.valueOf(state);
				switch (playState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTitleText(activity.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so pause is shown while the
					// track is being prepared.
					activity.updatePlayPauseButtons(true);
					if (activity.listActionHelper != null) {
						// The helper is stopped only when the time view has already been found;
						// otherwise it keeps running. Stopping it is always paired with making the
						// time view visible again.
						if (activity.timeCurrentView != null) {
							activity.listActionHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Paused:
					// The play button is shown and the repeating helper starts; it keeps running
					// until a Preparing, Playing or Stopped broadcast stops it.
					activity.updatePlayPauseButtons(false);
					if (activity.listActionHelper != null) {
						activity.listActionHelper.start();
					}
					break;
				case Playing:
					// updateNowPlaying also posts the progress updater when the service reports
					// that it is playing.
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.listActionHelper != null) {
						if (activity.timeCurrentView != null) {
							activity.listActionHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Stopped:
					// Stopped may arrive before the seek bar was ever looked up, so it is fetched
					// here; the Preparing branch only resets the bar if it is already cached.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.listActionHelper != null) {
						if (activity.timeCurrentView != null) {
							activity.listActionHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared unless it already shows the no-track string. A null
					// statusText leaves the title alone.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTitleText("");
						}
					}
					break;
				default:
					break;
				}
				// Every state broadcast, including states the switch ignores, redraws the list.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches update the time text; only the seek bar step depends on the bar
				// having been found. The position is passed to TimeFormatter exactly as it was
				// sent.
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackName = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. A real name is still
				// blanked while the service is stopped and the title is not the no-track string,
				// which keeps it consistent with the Stopped case above.
				if (trackName == null || trackName.length() == 0) {
					trackName = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									trackName = "";
								}
							}
						}
					}
				}
				activity.setTitleText(trackName);
			} else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on a track change
			} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
				// An error without a message leaves the title as it is.
				final String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTitleText(errorMessage);
				}
			}
		}
	}
}
