/*
 * Applies playlist manager results to the Radio29096 it is built with. A loaded or expanded
 * playlist taken from the intent replaces activity.playlist, has repeat turned off and keeps the
 * activity's current playback order. It is then synced to the audio service and bound to the list,
 * and a loaded one is also saved back. PLAYLIST_NOT_LOADED calls expandPlaylist, whose later
 * PLAYLIST_EXPANDED broadcast comes back here. The refresh spinner is hidden once expansion ends,
 * whether it succeeded or failed with ERROR_EXPANDING.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Radio29096$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio29096 activity;

	public Radio29096$PlaylistManagerReceiver(Radio29096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			final AudioService service = activity.audioService;
			// Worked out before activity.playlist is replaced: true when the service has no
			// playlist or plays one matching the old list, so the new list is handed over only if
			// it would not displace a different list.
			final boolean startPlaying = service != null 
				&& (service.getPlaylist() == null
					|| service.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			// getPlaybackOrder still reads the old activity.playlist here, so the user's order
			// carries over to the new list.
			final PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			// A missing PLAYLIST extra leaves the activity, the service and the UI unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// Writes the loaded list back to the playlist file with the repeat mode and order
				// just applied.
				activity.savePlaylist();
				// syncServicePlaylist returns early when the service list does not match the new
				// one, so this hand-over still reaches a service whose list matched the old one.
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
		    	activity.refreshPlaybackUi();
		    	// refreshPlaybackUi does not start the blink, so a paused service playing this
		    	// list gets it here.
		    	if (activity.audioService != null 
		    	&& activity.isPlaylistActive()
		    	&& activity.audioService.getState() == PlaybackState.Paused) {
		            activity.startProgressBlink();
		    	}
            }
		} else if ("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			/*
			 * No previous playlist found, so create one
			 */
			activity.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final AudioService service = activity.audioService;
			final boolean startPlaying = service != null 
			&& (service.getPlaylist() == null
					|| service.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			final Playlist list = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
		        if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
		        }
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist
			// always stops.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev137436.app254372.Radio29096.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				// Only an expansion failure stops the spinner; other error statuses change
				// nothing.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
