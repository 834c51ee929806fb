/*
 * The three orders that Playlist.moveToNext, moveToPrevious and playingOrder tell apart.
 */
package com.mivorio.dev137436.app254372;

/**
 * Order in which a Playlist steps through its tracks. SHUFFLE plays each track once in a random
 * order, RANDOM picks any track each time. Stored by name().
 */
enum PlaybackOrder {
    SEQUENTIAL,
    SHUFFLE,
    RANDOM
}
