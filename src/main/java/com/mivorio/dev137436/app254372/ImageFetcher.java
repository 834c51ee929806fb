/*
 * Holds the Context it is given and has no methods, so it fetches nothing.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;

/**
 * Source of dashboard thumbnails. The dashboard names no icons, so it fetches none.
 */
final class ImageFetcher {
    private final Context context;

    ImageFetcher(Context context) {
        this.context = context;
    }
}
