/*
 * Turns the audio service's broadcasts into changes on the radio activity's controls: play and
 * pause button visibility, seek bar, elapsed time, progress blinking and the title line. Nothing
 * is handled unless the activity's playlist matches the service's playlist, so broadcasts about
 * another screen's list leave this one untouched. The receiver reads and writes the activity's
 * package-visible fields directly, so it relies on the activity registering it in onStart and
 * unregistering it in onStop.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio29083$AudioServiceReceiver extends BroadcastReceiver {
	
	public Radio29083$AudioServiceReceiver(Radio29083 activity) {
		this.activity = activity;
	}
	
	final Radio29083 activity;

	/**
	 * Returns null for a missing or unknown state name, so a malformed broadcast is dropped by
	 * onReceive instead of throwing IllegalArgumentException on the main thread.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both the service and the activity's playlist must exist and match; if either is missing
		// this is false and every action below is ignored.
		if (activity.isCurrentPlaylist()) {
			if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
                
				PlaybackState state = parseState(stateString);
				if (state == null) {
					return;
				}
				switch (state) {
                    // A new track is starting, so the pause button is shown, the seek bar and time
                    // are zeroed, and the title is pulled from the service, but only when it is
                    // bound.
                    case Preparing:
                    	if (activity.audioService != null) {
                    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    	}
                    	activity.updatePlayPauseButtons(true);
                    	activity.stopProgressBlink();
                    	if (activity.seekBar != null) {
                    		activity.seekBar.setProgress(0);
                    	}
                    	activity.setTimeText("0:00");
                  	  	break;
                    case Stopped:
                    	activity.resetProgress();
                  	  	activity.updatePlayPauseButtons(false);
                  	  	activity.stopProgressBlink();
                  	  	// The title is blanked on stop unless it already shows the no-track text,
                  	  	// which is kept; for example "Song A" becomes "" while the no-track
                  	  	// message stays as it is.
                  	  	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  	  		activity.setTrackTitle("");
                  	  	}
                  	  	break;
                    case Playing:
                  	  activity.updateProgressUi();
                  	  activity.updatePlayPauseButtons(true);
                  	  activity.stopProgressBlink();
                  	  break;
                    case Paused:
                  	  	activity.updatePlayPauseButtons(false);
                  	  	// Only the paused state starts the blinking time display; every other
                  	  	// handled state stops it.
                  	  	activity.startProgressBlink();
                  	  	break;
                    default:
                    	break;
                }
				
				// List rows are redrawn after every state change so per-row play indicators follow
				// the player; the adapter is assumed to be a BaseAdapter.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
  	    		// The seek bar reference is cleared in onStop and refilled by resetProgress, so it
  	    		// may be null here; the position extra defaults to 0 when missing, and the time
  	    		// text is updated either way.
  	    		if (activity.seekBar != null) {
  	    			int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0) ;
  	    			activity.seekBar.setProgress(seekPosition);
  	    			activity.setTimeText(TimeFormatter.format(seekPosition));
  	    		} else {
  	    			int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0) ;
  	    			activity.setTimeText(TimeFormatter.format(seekPosition));
			        }
			} else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track message; non-empty text that arrives
				// while the service is stopped is blanked, unless the title already shows the
				// no-track message, matching the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are reported through the state and text broadcasts.
			} else if ("com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
				
				// A null error message leaves the current title untouched.
				String error = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
