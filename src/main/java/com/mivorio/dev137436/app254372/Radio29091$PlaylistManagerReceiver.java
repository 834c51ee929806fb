/*
 * Applies the results that Radio29091_PlaylistManager broadcasts after loading or expanding this
 * screen's playlist. A loaded or expanded playlist replaces activity.playlist, gets repeat turned
 * off and the current shuffle order, is synced to the audio service and shown in the list. A
 * loaded playlist is also written back to its file. When loading fails, the activity starts an
 * expansion instead, and an expansion result or an ERROR_EXPANDING status ends the refresh spinner
 * that expandPlaylist started.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29091$PlaylistManagerReceiver extends BroadcastReceiver {
	
    final Radio29091 activity;

    public Radio29091$PlaylistManagerReceiver(Radio29091 radio29091)
    {
        super();
        activity = radio29091;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before activity.playlist is replaced: the service receives the new list only
            // if it holds no playlist or one that matches the old list, so a service playing
            // another playlist is left alone.
            boolean useServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode playlistRepeatMode = RepeatMode.OFF;
            // getShuffleMode reads activity.playlist, so calling it before the replacement keeps
            // the order the user had on the old list.
            PlaybackOrder playlistPlaybackOrder = activity.getShuffleMode();
            Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            // A broadcast without a playlist extra changes nothing, and no other UI update in this
            // branch runs.
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(playlistRepeatMode);
                activity.playlist.setPlaybackOrder(playlistPlaybackOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.savePlaylistFile();
                if (useServicePlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.refreshPlaybackUi();
                // If the service is paused on this playlist, the progress timer is restarted, as
                // the Paused broadcast case does, because the reload does not resend that state.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else
            if ("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from resources.
                // expandPlaylist shows the spinner, and PLAYLIST_EXPANDED or ERROR later hides it.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean useServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode playlistRepeatMode = RepeatMode.OFF;
                PlaybackOrder playlistPlaybackOrder = activity.getShuffleMode();
                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(playlistRepeatMode);
                    activity.playlist.setPlaybackOrder(playlistPlaybackOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (useServicePlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner is hidden even when the expanded playlist is missing, so a refresh
                // never leaves it running after an expansion result.
                activity.hideRefreshProgress();
            } else if (!"com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                    // Only ERROR_EXPANDING stops the spinner, and other statuses leave it as it
                    // is.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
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
