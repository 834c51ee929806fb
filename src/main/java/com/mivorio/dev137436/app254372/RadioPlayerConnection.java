/*
 * Binds Radio29094 to the audio service, starting listActionHelper when this playlist is paused in
 * the service and using the current playback mode. After connect it reconciles playlists: a
 * non-empty matching service playlist is adopted and pushed to the list adapter, while an empty or
 * absent one is given the local playlist.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection implements ServiceConnection
{
	RadioPlayerConnection(Radio29094 r)
	{
		radio = r;
	}
	
	@Override
	public final void onServiceConnected(ComponentName component, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		
		radio.serviceBound = true;
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.listActionHelper.start();
	    
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist p = radio.audioService.getPlaylist();
	    
			// A non-empty service playlist that does not match is left alone, and the local one is
			// not handed over.
			if (p != null && p.size() != 0)
			{
		    	// The service has the playlist
		    	if (radio.playlist.matches(p))
		    	{
		    		radio.playlist = p;
		    		radio.audioService.updatePlaylist();
		    		radio.audioService.setPlaybackOrder(radio.getCurrentPlaybackMode());
		    		
		    		PlaylistAdapter plistAdapter = (PlaylistAdapter)radio.getListAdapter();
		    		
		    		if (plistAdapter != null)
		    			plistAdapter.setPlaylist(p);
		    	}
			}
			else
			{
				// The service doesn't have the playlist
		        radio.audioService.setPlaylist(radio.playlist);
    			radio.audioService.updatePlaylist();
	    		radio.audioService.setPlaybackOrder(radio.getCurrentPlaybackMode());
			}
			
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName component)
	{
		radio.serviceBound = false;
	}

	private final Radio29094 radio;

}
