/*
 * Immutable record of one reading of a live stream's status: an on-air flag, four listener counts,
 * a bitrate and the current song title, all set once in the constructor and only read back through
 * getters. One shared EMPTY instance, with every number 0 and an empty title, is what empty()
 * hands out. Callers therefore detect a failed read with == against empty(), not by looking at
 * field values.
 */
package com.mivorio.dev137436.app254372;

/**
 * A live stream's station status, read by PodcastLoadTask. empty() (compared by identity) stands
 * for a status that could not be read.
 */
final class StreamInfo2 {
    /**
     * Created once when the class loads and shared; compared by value, its status of 0 would look
     * like an offline station rather than a failed read.
     */
    private static final StreamInfo2 EMPTY = new StreamInfo2(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    /**
     * Holds an empty string in EMPTY; in any other instance it is whatever the caller passed.
     */
    private final String songTitle;

    StreamInfo2(int status, int currentListeners, int uniqueListeners, int peakListeners, int maxListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamInfo2 empty() {
        return EMPTY;
    }

    /**
     * 1 while the station is on air, 0 when it is offline.
     */
    final int getStatus() {
        return status;
    }

    final int getCurrentListeners() {
        return currentListeners;
    }

    final int getUniqueListeners() {
        return uniqueListeners;
    }

    final int getPeakListeners() {
        return peakListeners;
    }

    final int getMaxListeners() {
        return maxListeners;
    }

    /**
     * In kbit/s.
     */
    final int getBitrate() {
        return bitrate;
    }

    final String getSongTitle() {
        return songTitle;
    }
}
