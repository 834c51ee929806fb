/*
 * Routes playlist manager broadcasts to Radio29082: a missing saved copy starts an expansion, a
 * loaded or expanded playlist in the PLAYLIST extra is shown, and an expansion that ends stops the
 * refresh spinner.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29082$PlaylistManagerReceiver extends BroadcastReceiver {

	public Radio29082$PlaylistManagerReceiver(Radio29082 activity) {
		this.activity = activity;
	}

	final Radio29082 activity;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Playlist list = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
		if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
			activity.expandPlaylist();
		} else if (list != null && (action.endsWith(".PLAYLIST_LOADED") || action.endsWith(".PLAYLIST_EXPANDED"))) {
			activity.showPlaylist(list);
		}
		// An expansion ends with PLAYLIST_EXPANDED or an ERROR.
		if (action.endsWith(".PLAYLIST_EXPANDED") || action.endsWith(".ERROR")) {
			activity.hideRefreshProgress();
		}
	}
}
