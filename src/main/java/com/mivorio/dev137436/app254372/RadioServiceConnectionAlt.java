package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists.
 */
final class RadioServiceConnectionAlt implements ServiceConnection 
{		
	final Radio29091 radio;
	
	RadioServiceConnectionAlt(Radio29091 radio0) { radio = radio0; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// The cast only works for a binder returned in-process by a ServiceBinder.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
		
		// Set up UI
		Radio29091.initPlaybackView();
		radio.refreshPlaybackUi();
		
		// Restore paused playback
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressTimer.start();
		}
		
		// Update with the radio service playlist if there is one
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist p = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, adopts the activity's playlist.
			if (p == null || p.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setPlaybackOrder(radio.getShuffleMode());
			}
			else
			{
				// A service that already holds this playlist wins. The activity and its
				// adapter switch to the service's copy.
				if (radio.playlist.matches(p))
				{
					radio.playlist = p;
					radio.audioService.updatePlaylist();
					radio.audioService.setPlaybackOrder(radio.getShuffleMode());
					radio.getShuffleMode();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(p);
					}
				}
			}
			
			radio.getShuffleMode();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		// Only the flag is cleared. The audioService reference stays set.
		radio.serviceBound = false;
	}
};
