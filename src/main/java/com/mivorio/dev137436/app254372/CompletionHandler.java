/*
 * Passes MediaPlayer completion to a PlayerWrapper: it sets PLAYBACK_COMPLETED first, then calls
 * the wrapper's completion listener if one is set.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaPlayer;

final class CompletionHandler implements MediaPlayer.OnCompletionListener {

	final PlayerWrapper owner;
	
	CompletionHandler(PlayerWrapper owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		owner.setState(PlayerState.PLAYBACK_COMPLETED);
		if (owner.completionListener != null) {
			owner.completionListener.onCompletion(player);
		}
	}

}
