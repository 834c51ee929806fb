/*
 * Values are passed around by name, so renaming a constant breaks broadcast receivers and
 * CacheItem parcels that carry the old name.
 */
package com.mivorio.dev137436.app254372;

/**
 * State of one cached track: its download (NONE to ERROR) and, set by the screens' sync tasks,
 * its playback (PLAYING to STOPPED). Sent by name in the STATUS extra.
 */
enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
