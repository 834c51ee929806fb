/*
 * Holds one PlayerWrapper reference, fixed at construction.
 */
package com.mivorio.dev137436.app254372;

public final class PlayerRef {

	final PlayerWrapper playerWrapper;
	
	public PlayerRef(PlayerWrapper playerWrapper) {
		this.playerWrapper = playerWrapper;
	}
	
}
