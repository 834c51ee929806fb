/*
 * States a PlayerWrapper tracks for its MediaPlayer, moved by its commands and callbacks.
 */
package com.mivorio.dev137436.app254372;

/**
 * 
 * Состояния плеера.
 * 
 */
public enum PlayerState {

	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED
	
}
