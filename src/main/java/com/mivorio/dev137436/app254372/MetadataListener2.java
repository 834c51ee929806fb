/*
 * Single-method callback through which one station's stream info is delivered.
 */
package com.mivorio.dev137436.app254372;

/**
 * Receives a live stream's station status from PodcastLoadTask; StreamInfo2.empty() when it could
 * not be read.
 */
interface MetadataListener2 {
    void onStreamInfo(StreamInfo2 info);
}
