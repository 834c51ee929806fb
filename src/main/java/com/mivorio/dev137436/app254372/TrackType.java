/*
 * Playlist track kinds, parsed from configuration text and queried for two groupings: live and
 * local.
 */
package com.mivorio.dev137436.app254372;

import java.util.Locale;

/**
 * Kind of a playlist track, named in a screen's track_types array (any letter case): ASSET is a
 * file in the app's assets, REMOTE an audio file on a server (may be downloaded to the cache),
 * STREAM a live stream, PLAYLIST a remote M3U, PLS, ASX or XSPF playlist of live streams that
 * PlaylistBuilder expands into STREAM tracks.
 */
enum TrackType {
    ASSET,
    REMOTE,
    STREAM,
    PLAYLIST;

    static TrackType parse(String name) {
        // Trims and upper-cases with Locale.US, so " stream " parses as STREAM whatever the device
        // locale. An unknown name makes valueOf throw IllegalArgumentException, and a null name
        // throws NullPointerException.
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    boolean isLiveStream() {
        // PLAYLIST counts as live because its entries become STREAM tracks.
        return this == STREAM || this == PLAYLIST;
    }

    boolean isLocal() {
        return this == ASSET;
    }
}
