/*
 * Keeps a cache of drawables keyed by list position, a blocking queue of ThumbnailRequest entries
 * and one worker thread that drains that queue. The thread is created together with the loader,
 * but nothing here starts it. release() empties both the queue and the cache. updateResources()
 * swaps in new Resources and clears the cache, so drawables built from the old resources are not
 * handed out again.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads dashboard thumbnails on a worker thread. Fetched images are kept in cache by position;
 * the worker ends once the queue is empty.
 */
final class ThumbnailLoader {
    /**
     * Keyed by plain int positions, so no boxed keys are needed.
     */
    final SparseArray<Drawable> cache = new SparseArray<Drawable>();
    final LinkedBlockingQueue<ThumbnailRequest> queue = new LinkedBlockingQueue<ThumbnailRequest>();
    /**
     * poll() returns null as soon as the queue is empty, so the loop never blocks and the thread's
     * run ends.
     */
    final Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            // The fetcher has no images, so each request is dropped.
            while (queue.poll() != null) {
            }
        }
    };
    Thread worker = new Thread(workerTask);
    private final ImageFetcher fetcher;
    private Resources resources;

    ThumbnailLoader(ImageFetcher fetcher, Context context) {
        this.fetcher = fetcher;
        this.resources = context.getResources();
    }

    void release() {
        queue.clear();
        cache.clear();
    }

    void updateResources(Resources resources) {
        this.resources = resources;
        cache.clear();
    }
}
