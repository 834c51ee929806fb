/*
 * Passes MediaPlayer errors to a PlayerWrapper: it sets ERROR first, then returns the wrapper's
 * error listener's answer, or false when none is set.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaPlayer;

final class ErrorHandler implements MediaPlayer.OnErrorListener {

	final PlayerWrapper owner;
	
	ErrorHandler(PlayerWrapper owner) {
		this.owner = owner;
	} 
	
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		owner.setState(PlayerState.ERROR);
		return (owner.errorListener != null) ? 
				owner.errorListener.onError(player, what, extra) :
				false;
	}

}
