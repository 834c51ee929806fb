/*
 * The four playback phases: stopped, preparing, playing and paused.
 */
package com.mivorio.dev137436.app254372;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
