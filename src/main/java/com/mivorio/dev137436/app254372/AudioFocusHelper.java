/*
 * Requests and abandons focus with the AudioService itself as the focus-change listener, on its
 * getStreamType() stream. Focus changes therefore land in AudioService.onAudioFocusChange, and
 * abandoning passes the same listener the request used.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up audio focus for AudioService, on the service's stream; focus changes go
 * to the service.
 */
final class AudioFocusHelper {

	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * @param durationHint AudioManager.AUDIOFOCUS_GAIN or one of its transient forms
	 * @return true focus granted
	 */
	final boolean requestFocus(int durationHint) {
		return audioManager.requestAudioFocus(service, service.getStreamType(), durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	final void abandonFocus() {
		audioManager.abandonAudioFocus(service);
	}

}
