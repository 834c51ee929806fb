/*
 * Releases the given MediaPlayer once when run; later runs find null and do nothing.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
	
	private MediaPlayer player;
	
	PlayerReleaser(MediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
	
}
