/*
 * Immutable pair of an ImageView and the list position it was bound to, both set once in the
 * constructor.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ImageView;

/**
 * The row image that waits for the thumbnail of one position.
 */
final class ThumbnailTarget {
    final ImageView view;
    final int position;

    ThumbnailTarget(ImageView view, int position) {
        this.view = view;
        this.position = position;
    }
}
