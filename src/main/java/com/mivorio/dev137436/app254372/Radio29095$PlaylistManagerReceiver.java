/*
 * Handles the playlist manager's replies for this screen. A loaded playlist is adopted, written
 * back and shown together with the service's playback state. A missing or stale one triggers an
 * expansion, and an expanded one is adopted and ends the refresh progress. Only an expansion error
 * also ends it.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29095$PlaylistManagerReceiver extends BroadcastReceiver {
	private static final String BROADCAST = "com.mivorio.dev137436.app254372.Radio29095.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.mivorio.dev137436.app254372.PlaylistManager.extra.";
	final Radio29095 activity;

	public Radio29095$PlaylistManagerReceiver(Radio29095 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The playlist is read once for every action and may be null; PLAYLIST_NOT_LOADED and
		// ERROR never use it.
		Playlist playlist = intent.getParcelableExtra(EXTRA + "PLAYLIST");
		if ((BROADCAST + "PLAYLIST_LOADED").equals(action) && playlist != null) {
			activity.adoptPlaylist(playlist);
			// Written back so the file holds the synced current track and modes.
			activity.savePlaylist();
			activity.updateNowPlaying();
			// The paused blink is restored here because updateNowPlaying only sets the buttons and
			// the time.
			if (activity.isPlayingPlaylist() && activity.audioService.isPaused())
				Radio29095.showPausedState(activity);
		} else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(action)) {
			// Nothing saved, or too old: build it again from the track arrays.
			activity.expandPlaylist();
		} else if ((BROADCAST + "PLAYLIST_EXPANDED").equals(action)) {
			if (playlist != null)
				activity.adoptPlaylist(playlist);
			// Progress ends even when the expanded broadcast carried no playlist.
			activity.hideRefreshProgress();
		} else if ((BROADCAST + "ERROR").equals(action)) {
			// Only a failed expansion ends the progress shown for it.
			if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(EXTRA + "STATUS")))
				activity.hideRefreshProgress();
		}
	}
}
