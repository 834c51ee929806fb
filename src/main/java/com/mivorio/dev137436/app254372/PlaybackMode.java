/*
 * Two playback modes, STREAM and DOWNLOAD_AND_PLAY, with no other values.
 */
package com.mivorio.dev137436.app254372;

enum PlaybackMode {

	STREAM,
	DOWNLOAD_AND_PLAY
	
}
