/*
 * Mutable queue entry that ties a position and its target view to the loader owning the queue. The
 * constructor sets only the loader, so position starts at 0 and target at null until they are
 * assigned.
 */
package com.mivorio.dev137436.app254372;

/**
 * One queued thumbnail: the position to fetch and the row image to show it in.
 */
final class ThumbnailRequest {
    final ThumbnailLoader loader;
    int position;
    ThumbnailTarget target;

    ThumbnailRequest(ThumbnailLoader loader, byte tag) {
        this.loader = loader;
    }
}
