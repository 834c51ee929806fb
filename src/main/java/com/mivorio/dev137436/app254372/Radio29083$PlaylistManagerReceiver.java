/*
 * Applies the playlist manager service's replies to the radio activity. A loaded or expanded
 * playlist replaces the activity's list, gets repeat turned off and the current playback order, is
 * synced with the audio service and rebound to the list view. It is handed to the service again
 * only when the service had no playlist or was already playing a matching one. A missing saved
 * playlist triggers expansion, and both a finished expansion and an expansion error end the
 * refresh spinner.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class Radio29083$PlaylistManagerReceiver extends BroadcastReceiver {
	
	public Radio29083$PlaylistManagerReceiver(Radio29083 activity) {
		this.activity = activity;
	}
	
	final Radio29083 activity;

	/**
	 * Yields null when the extra is absent or not a Playlist; the loaded and expanded branches
	 * then leave the current list in place.
	 */
	private static Playlist readPlaylist(Intent intent) {
		Parcelable extra = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
		return extra instanceof Playlist ? (Playlist) extra : null;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced, so the match is against the old list:
			// the service takes the new list only if it had none or was playing this screen's
			// list. When true, audioService was non-null at this point.
			boolean changeTrack = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
					changeTrack = true;
				}
			}
			
			// Repeat is always reset to OFF, and the order is read before the list is replaced, so
			// it comes from the old playlist, else the service, else SEQUENTIAL.
			RepeatMode mode = RepeatMode.OFF;
			PlaybackOrder order = activity.getPlaybackOrder();
			Playlist list = readPlaylist(intent);
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaybackOrder(order);
				activity.syncWithServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// The loaded list is written back through the manager so the saved file carries
				// the order and repeat mode just applied.
				activity.savePlaylist();
				if (changeTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				activity.updateProgressUi();

				// updateProgressUi does not touch blinking, so a paused player has its blink
				// restarted here after the rebind.
				if (activity.audioService != null) {
					if (activity.isCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						activity.startProgressBlink();
					}
				}
			}
		} else if ("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so the activity asks the manager to expand one from its
			// resources; the reply comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean changeTrack = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
					changeTrack = true;
				}
			}
			
			RepeatMode mode = RepeatMode.OFF;
			PlaybackOrder order = activity.getPlaybackOrder();
			Playlist list = readPlaylist(intent);
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaybackOrder(order);
				activity.syncWithServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// Unlike the loaded branch, nothing is saved here, because the expand request asks
				// the manager to save after expanding.
				if (changeTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the broadcast carried no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved.
		} else if ("com.mivorio.dev137436.app254372.Radio29083.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stringStatus = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (stringStatus != null) {
				PlaylistStatus status;
				try {
					// An unknown status name returns quietly; of the known statuses only
					// ERROR_EXPANDING has an effect.
					status = PlaylistStatus.valueOf(stringStatus);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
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
