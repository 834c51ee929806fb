package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists.
 */
final class RadioServiceConnection implements ServiceConnection 
{		
	final Radio29090 radio;
	
	RadioServiceConnection(Radio29090 radio0) { radio = radio0; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// The cast only works for a binder returned in-process by a ServiceBinder.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
		
		// Set up UI
		Radio29090.initPlaybackView();
		radio.updateTrackInfo();
		
		// Restore paused playback
		if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.startProgressUpdates();
		}
		
		// Update with the radio service playlist if there is one
		if (radio.currentPlaylist != null && radio.audioService != null)
		{
			Playlist p = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, adopts the activity's playlist.
			if (p == null || p.size() == 0)
			{
				radio.audioService.setPlaylist(radio.currentPlaylist);
				radio.audioService.updatePlaylist();
				radio.audioService.setPlaybackOrder(radio.getPlaybackOrder());
			}
			else
			{
				// A service that already holds this playlist wins. The activity and its
				// adapter switch to the service's copy.
				if (radio.currentPlaylist.matches(p))
				{
					radio.currentPlaylist = p;
					radio.audioService.updatePlaylist();
					radio.audioService.setPlaybackOrder(radio.getPlaybackOrder());
					radio.getPlaybackOrder();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(p);
					}
				}
			}
			
			radio.getPlaybackOrder();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		// Only the flag is cleared. The audioService reference stays set.
		radio.serviceBound = false;
	}
};
