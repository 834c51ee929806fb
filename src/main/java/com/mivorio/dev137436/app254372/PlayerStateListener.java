/*
 * Declares no methods, so it carries no callbacks.
 */
package com.mivorio.dev137436.app254372;

public interface PlayerStateListener {
	
}
