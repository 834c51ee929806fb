/*
 * Receives the playlist manager's broadcasts and installs the playlist they carry into the
 * activity and, when the two match, into the audio service. Loaded and expanded playlists both go
 * through populateList. It moves the new list's cursor to the service's current track, refreshes
 * the list adapter, and for a loaded list also saves it and restores the playback UI. A missing
 * saved playlist triggers expansion, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the playlist manager service.
 */
public class Radio29089$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio29089 activity;

	public Radio29089$PlaylistManagerReceiver(Radio29089 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before populateList replaces activity.playlist, so it compares the
			// service's list with the activity's previous one. It is true when the service has no
			// playlist or already holds a matching one.
			boolean useThisPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			populateList(intent, useThisPlaylist, true);
		} else if ("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy was available, so the activity asks the manager to build the list from
			// resources instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean useThisPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			populateList(intent, useThisPlaylist, false);

			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.Radio29089.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);

				// Only an expansion failure is handled; it stops the spinner that expandPlaylist
				// started. Other statuses are ignored.
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}

	// "loaded" is true for a playlist loaded from storage, false for a freshly expanded one
	private void populateList(Intent intent, boolean useThisPlaylist, boolean loaded) {
		// Repeat is forced off on every incoming playlist.
		RepeatMode repeatMode = RepeatMode.OFF;
		// Read before activity.playlist is replaced, so the new list inherits the old list's
		// order, or else the service's order, or else SEQUENTIAL.
		PlaybackOrder orderMode = activity.getPlaylistMode();
		Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");

		if (newPlaylist != null) {
			activity.playlist = newPlaylist;
			activity.playlist.setRepeatMode(repeatMode);
			activity.playlist.setPlaybackOrder(orderMode);

			Playlist list = activity.playlist;

			// hand the new playlist to the service, keeping its current track
			do {
				// The enclosing do-while(false) exists so that break can skip handing the list to
				// the service when the service holds an unrelated playlist.
				if (activity.audioService != null && list != null) {
					Playlist currentList = activity.audioService.getPlaylist();

					if (currentList != null) {
						Playlist.prepareComparison();

						// When the service already holds this very object, its cursor is already
						// right and no index matching is needed.
						if (currentList != activity.playlist) {

							if (!currentList.matches(list)) {
								break;
							}

							// Example: the service's list is at index 3. If its own item 3 is
							// still the service's current item, index 3 carries over to the new
							// list. If not, the item is searched for, and if it now sits at 5, the
							// cursor moves to 5.
							int newTrackIndex = currentList.getCurrentIndex();

							// If the service's track is not at its recorded index, it is searched
							// for in the new list, first as an item and then by its uri.
							// Only a valid resulting index is applied.
							if (newTrackIndex == -1
									|| !AudioItem.isSameTrack(currentList.getItem(newTrackIndex), activity.audioService.getCurrentItem())) {
								AudioItem newAudioItem = activity.audioService.getCurrentItem();

								if (newAudioItem != null) {
									newTrackIndex = list.indexOf(newAudioItem);
									if (newTrackIndex == -1) {
										newTrackIndex = list.indexOfUri(newAudioItem.getUri());
									}
								} else {
									newTrackIndex = -1;
								}
							}

							// A result of -1 or an out-of-range index leaves the new list's own
							// cursor in place.
							if (list.isValidIndex(newTrackIndex)) {
								list.setCurrentIndex(newTrackIndex);
							}
						}

						// The new list takes over the service's current player state.
						list.setPlayerState(activity.audioService.getState());
					}

					// Also reached when the service had no playlist, so a fresh service receives
					// this list.
					activity.audioService.setPlaylist(list);
					activity.audioService.updatePlaylist();
				}

			} while (false);

			activity.updateListAdapter(activity.getListView());

			// Only a list loaded from storage is saved back here; expandPlaylist already asks the
			// manager to save after expanding.
			if (loaded) {
				activity.savePlaylist();
			}

			if (useThisPlaylist) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
			}

			if (loaded) {
				activity.updatePlaybackUi();

				// Matches the audio receiver's Paused handling: after a reload into a paused
				// session, positionTimer is started again.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}
				}
			}
		}
	}
}
