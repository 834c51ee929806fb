/*
 * Applies playlist-manager replies to the radio activity. A loaded or expanded playlist replaces
 * currentPlaylist with repeat forced OFF and the activity's current playback order. It is then
 * reconciled with the audio service and rebound to the list, and it is pushed into the service
 * when that service held this playlist or none. A loaded playlist is also saved back, while a
 * not-loaded reply triggers expansion instead. Expansion replies and expansion errors hide the
 * refresh spinner.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29090$PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before currentPlaylist is replaced: true when the service is bound and holds
            // either no playlist or one matching the old playlist. It also guarantees that
            // audioService is non-null for the push below.
            boolean playingNow = false;
            if(radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.currentPlaylist)))
                playingNow = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement, so the new playlist inherits the old playlist's order,
            // or else the service's order, or else SEQUENTIAL.
            PlaybackOrder order = radio.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            if(playlist != null) {
                radio.currentPlaylist = playlist;
                radio.currentPlaylist.setRepeatMode(repeatMode);
                radio.currentPlaylist.setPlaybackOrder(order);
                // applyPlaylist copies the service's current index and player state into the new
                // playlist when the service's playlist matches it, then hands it to the service.
                radio.applyPlaylist(radio.currentPlaylist);
                radio.refreshList(radio.getListView());
                radio.savePlaylist();
                if(playingNow) {
                    radio.audioService.setPlaylist(radio.currentPlaylist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateTrackInfo();
                if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
                    radio.startProgressUpdates();
            }
        } else
        if("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            radio.expandPlaylist();
        else
        if("com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingBefore = false;
            if(radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.currentPlaylist)))
                playingBefore = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder orderMode = radio.getPlaybackOrder();
            Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            if(newPlaylist != null) {
                radio.currentPlaylist = newPlaylist;
                radio.currentPlaylist.setRepeatMode(repeatMode);
                radio.currentPlaylist.setPlaybackOrder(orderMode);
                radio.applyPlaylist(radio.currentPlaylist);
                radio.refreshList(radio.getListView());
                if(playingBefore) {
                    radio.audioService.setPlaylist(radio.currentPlaylist);
                    radio.audioService.updatePlaylist();
                }
            }
            // Runs even when the broadcast carried no playlist, so an expansion reply always
            // removes the spinner.
            radio.hideRefreshProgress();
        } else
        if(!"com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev137436.app254372.Radio29090.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusTypeName = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
            if(statusTypeName != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus statusType = PlaylistStatus.valueOf(statusTypeName);
                switch(statusType) {
                case ERROR_EXPANDING: 
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    final Radio29090 radio;

    public Radio29090$PlaylistManagerReceiver(Radio29090 radio) {
        super();
        this.radio = radio;
    }
}
