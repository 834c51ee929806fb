/*
 * Passes MediaPlayer's prepared callback to a PlayerWrapper: it sets PREPARED first, so the
 * wrapper's prepared listener, if set, already sees that state.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaPlayer;

final class PreparedHandler implements MediaPlayer.OnPreparedListener {

	final PlayerWrapper owner;
	
	PreparedHandler(PlayerWrapper owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onPrepared(MediaPlayer player) {
		owner.setState(PlayerState.PREPARED);				
		if (owner.preparedListener != null) {
			owner.preparedListener.onPrepared(player);
		}
	}

}
