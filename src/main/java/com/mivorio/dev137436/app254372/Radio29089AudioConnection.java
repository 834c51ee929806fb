/*
 * Service connection that stores the bound audio service on Radio29089, sets serviceBound,
 * refreshes the playback UI and then reconciles playlists. A service with no playlist takes the
 * activity's playlist. When the service already holds a matching playlist, the activity and its
 * adapter adopt the service's copy. In both cases the service is refreshed and given the
 * activity's playlist mode as its playback order. Disconnect only clears serviceBound and leaves
 * audioService set.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio29089 to the audio service and reconciles the two playlists.
 */
final class Radio29089AudioConnection implements ServiceConnection
{
	final Radio29089 radio;

	Radio29089AudioConnection(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();

		// A paused service playing this playlist blinks the time again.
		if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.positionTimer.start();
		}

		// When the service holds a different, non-matching playlist, neither branch runs and both
		// playlists stay as they are.
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist p = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, adopts the activity's playlist.
			if (p == null || p.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setPlaybackOrder(radio.getPlaylistMode());
			}
			else if (radio.playlist.matches(p))
			{
				// A service that already holds this playlist wins. The activity and its adapter
				// switch to the service's copy.
				radio.playlist = p;
				radio.audioService.updatePlaylist();
				radio.audioService.setPlaybackOrder(radio.getPlaylistMode());

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(p);
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
