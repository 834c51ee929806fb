/*
 * Renaming a constant changes its stored name, so previously saved values would stop matching.
 */
package com.mivorio.dev137436.app254372;

/**
 * What Playlist.moveToNext does at a track's end and at the end of the list. Stored by name().
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
