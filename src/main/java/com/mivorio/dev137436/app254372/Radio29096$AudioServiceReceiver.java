/*
 * Turns playback broadcasts from the audio service into UI updates on the Radio29096 it is built
 * with. Every broadcast is dropped unless the activity reports that the service is playing its own
 * playlist. A state change resets or refreshes the title, play/pause buttons, seek bar and
 * blinking time for the new PlaybackState, then redraws the list. A position change moves the seek
 * bar and time text, a now-playing change sets the title, and an error shows its message. It reads
 * and writes the activity's package-private fields directly, so the activity must be live while
 * this receiver is registered.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive broadcasts from the service which manages audio playback.
 *
 */
public class Radio29096$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Target of every UI update; onReceive dereferences it on its first line, so a null activity
	 * would throw on the first broadcast.
	 */
	final Radio29096 activity;
	
	public Radio29096$AudioServiceReceiver(Radio29096 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    
	    if (!activity.isPlaylistActive()) {
	    	/*
	    	 * Only respond to events while the service is playing
	    	 * this activity's playlist.
	    	 */
	    	return;
	    }

	    if ("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED".equals(action)) {
	    	final String stateName = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATE");
	    	intent.getIntExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 0);
	    	// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
	    	// constant, and NullPointerException when the STATE extra is missing.
	    	final PlaybackState state = PlaybackState.valueOf(stateName);
	        switch (state) {
	        	case Preparing:
					// Clear the old position values as soon as a new track is requested
					if (activity.audioService != null) {
						// A new track is starting, so the title is taken from the service and the
						// seek bar and time go back to zero.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// setPlayPauseVisible rechecks isPlaylistActive, so this shows pause only
					// while this list is still the one playing.
					activity.setPlayPauseVisible(true);
					activity.stopProgressBlink();
			        if (activity.seekBar != null) {
			        	activity.seekBar.setProgress(0);
			        }
			        activity.setCurrentTime("0:00");
					break;
	        	case Playing:
					/*
					 * Set play/stop button to correct state to match playback state
					 */
			    	activity.refreshPlaybackUi();
			    	// refreshPlaybackUi has already set the buttons and, while playing, posted the
			    	// progress runnable that keeps the time moving.
			    	activity.setPlayPauseVisible(true);
			    	activity.stopProgressBlink();
					break;
	        	case Paused:
					// Paused shows the play button and makes the current time blink until playback
					// resumes or stops.
					activity.setPlayPauseVisible(false);
					activity.startProgressBlink();
					break;
	        	case Stopped:
	        		activity.resetProgress();
			        activity.setPlayPauseVisible(false);
			        activity.stopProgressBlink();
			        // The title is blanked only if it shows something other than the no-track
			        // placeholder, so that placeholder survives a stop.
			        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			        	activity.setTrackTitle("");
			        }
			        break;
	        	default:
	        		break;
	        }
	        
			/*
			 * Refresh the list view so we can show progress
			 */
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			// Redrawing the rows lets each one reflect the new playback state.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
	    } else if ("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED".equals(action)) {
	        // The seek bar moves only if a reference is cached (resetProgress caches it, onStop
	        // clears it); the time text is updated either way, and a missing extra counts as
	        // position 0.
	        if (activity.seekBar != null) {
		    	final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
	            activity.seekBar.setProgress(seekPosition);
	            activity.setCurrentTime(TimeFormatter.format(seekPosition));
	        } else {
		    	final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app254372.extra.SEEK_POSITION", 0);
	            activity.setCurrentTime(TimeFormatter.format(seekPosition));
	        }
	    } else if ("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.NOW_PLAYING_TEXT");
	    	// A missing or empty text falls back to the no-track string.
	    	if (nowPlayingText == null || nowPlayingText.length() == 0) {
	    		nowPlayingText = activity.getString(R.string.no_track);
	    		
	    	} else {
	    		// While the service is stopped, incoming text is blanked unless the title already
	    		// shows the no-track placeholder, matching the Stopped case above.
	    		if (activity.audioService != null &&
	    				activity.audioService.getState() == PlaybackState.Stopped && 
	    				activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    			nowPlayingText = "";
	    		}
	    	}
	    	activity.setTrackTitle(nowPlayingText);
	    } else if (!"com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED".equals(action)
	    		&& "com.mivorio.dev137436.app254372.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch; its message replaces the title, and a missing
			// message leaves the title as it is.
			final String statusText = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
			if (statusText != null) {
				activity.setTrackTitle(statusText);
			}
	    }
	}
}
