/*
 * Turns audio service broadcasts into updates of the Radio29098 screen, but only while the service
 * is playing the activity's own playlist, as isPlaylistPlaying decides. A state change drives the
 * play and pause buttons, the time text, the seek bar and the progress task, and then refreshes
 * the list adapter so the rows follow the new state. Position broadcasts rewrite the seek bar and
 * time, and now-playing text and error broadcasts rewrite the title. The receiver reads and writes
 * the activity's package-private fields directly. The STATE extra must be the exact name of a
 * PlaybackState constant, because Enum.valueOf throws on a null or unknown name.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio29098$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose views, playlist and service reference are updated; it is fixed at
	 * construction.
	 */
	final Radio29098	radio;

	public Radio29098$AudioServiceReceiver(Radio29098 radio) {
		this.radio = radio;
	}
	
	/**
	 * Invoked any time that the audio service state changes.
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {

		// Get the action that cause us to be invoked
		String action = intent.getAction();
		
		// If the audio service is using our playlist
		if (radio.isPlaylistPlaying()) {
			
			// Did our state change
			if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED"
					.equals(action)) {

				// Determine new state
				String stateName = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev137436.app254372.extra.PLAYER_TYPE",
						0);
				
				// Handle state change for given state identifier
				switch (PlaybackState.valueOf(stateName)) {

				// Preparing takes the title from the service when it is bound, and resets the seek
				// bar and the time to 0:00 because a track is about to start.
				case Preparing:
					// If there is a audioService then use its track title
					if (radio.audioService != null) {
						radio.setTitleText(radio.audioService.getNowPlayingText());
					}
					// updatePlayPause shows the pause button only if the service is still on this
					// playlist, so passing true is not enough by itself.
					radio.updatePlayPause(true);
					
					// Stop the progress task and make sure the time display is visible
					if (radio.progressTask != null && radio.timeView != null) {
						// Both references must be non-null. If timeView has not been looked up
						// yet, the task is left running.
						radio.progressTask.stop();
						radio.timeView.setVisibility(View.VISIBLE);
					}
					
					// And reset the UI components
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
					
				case Stopped:
					// onStop sets seekBar to null, so a Stopped broadcast can arrive with no
					// reference; the view is looked up again before it is reset.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					
					radio.updatePlayPause(false);
					
					// Stop the progress task and make sure the time display is visible
					if (radio.progressTask != null && radio.timeView != null) {
						radio.progressTask.stop();
						radio.timeView.setVisibility(View.VISIBLE);
					}
					
					// Clear the status text unless it shows that there is no track
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// statusText holds the last string given to setTitleText. A no_track title
						// survives a stop, and any other title is blanked.
						radio.setTitleText("");
					}
					
					break;

				case Playing:

					Radio29098.supportsSeeking();
					Radio29098.isLiveStream();
					// refreshPlayback reloads the title, position and button state from the
					// service, and schedules the periodic progress refresh while the service
					// reports it is playing.
					radio.refreshPlayback();
					radio.updatePlayPause(true);
					
					// Stop the progress task and make sure the time display is visible
					if (radio.progressTask != null && radio.timeView != null) {
						radio.progressTask.stop();
						radio.timeView.setVisibility(View.VISIBLE);
				    }
					break;
				
				case Paused:

					// Paused is the only state here that starts the progress task; Preparing,
					// Stopped and Playing all stop it.
					radio.updatePlayPause(false);
					// Start the progress task
					if (radio.progressTask != null) {
						radio.progressTask.start();
					}
					break;

				default:
					break;

				}
				
				// Refresh the displayed playlist
				BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
				// The adapter is notified after every state change, including states that fall
				// into default. It is null until bindListAdapter has run.
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
				
			} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {

				// Update the progress bar and current time
				if (radio.seekBar != null) {
					// The position comes from SEEK_POSITION and defaults to 0 when the extra is
					// absent. The same int is used as seek bar progress and is passed to
					// TimeFormatter for the text.
					int position = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);

					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));

				// Handle position update if the progress bar is not
				// present
				} else {
					// Without a seek bar, only the time text is updated from the same extra.
					Radio29098.isLiveStream();
					int position = intent.getIntExtra(
							"com.mivorio.dev137436.app254372.extra.SEEK_POSITION",
							0);
					radio.setTimeText(TimeFormatter.format(position));
				}

			} else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				Radio29098.showsNowPlayingText();
				String s = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
				// Display the no track text if metadata is empty
				if (s == null || s.length() == 0) {
					// A null or empty text is replaced by the no_track string, so metadata never
					// leaves the title empty.
					s = radio.getString(R.string.no_track);
				} else {
					// If the service is stopped and a status text is shown, clear it
					if (radio.audioService != null && 
						radio.audioService.getState() == PlaybackState.Stopped &&
							(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))) {
						// Real metadata is still blanked while the service reports Stopped and a
						// non-null title other than no_track is showing, which keeps the stopped
						// screen empty.
						s = "";
					}
				}
				radio.setTitleText(s);

			} else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {

				// Nothing to do

			// Handle errors
			} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
				// An error message replaces the title, and a broadcast without the extra leaves
				// the title unchanged.
				if (text != null) {
					radio.setTitleText(text);
				}
			}
		}

	}

}
