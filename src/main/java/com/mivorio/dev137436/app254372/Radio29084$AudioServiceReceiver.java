/*
 * Relays audio service broadcasts to Radio29084, which registers it in onStart for state,
 * now-playing, position, track and error actions. A broadcast does nothing unless the service
 * holds the activity's own playlist, so another screen's playback never redraws this one.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29084$AudioServiceReceiver extends BroadcastReceiver {

	public Radio29084$AudioServiceReceiver(Radio29084 activity) {
		this.activity = activity;
	}

	final Radio29084 activity;

	// Each broadcast about this playlist redraws its playback from the service; an error shows its message.
	public void onReceive(Context context, Intent intent) {
		if (activity.isPlaylistPlaying()) {
			activity.updatePlaybackUi();
			String error = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
			if (error != null) {
				activity.setTitleText(error);
			}
		}
	}
}
