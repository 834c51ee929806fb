/*
 * AudioService.skip sends MANUAL and AudioService.onPlaybackFinished sends AUTOMATIC.
 */
package com.mivorio.dev137436.app254372;

/**
 * Why Playlist.moveToNext is called: MANUAL from the Next button, AUTOMATIC when a track ends.
 * Repeating one track only holds the index on AUTOMATIC.
 */
enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
