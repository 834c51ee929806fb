package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Runs doInBackground off the UI thread; onPostExecute redraws the list only when a cache state
 * changed and the task was not cancelled.
 */
final class PlaylistLoadTask extends AsyncTask {

    Radio29088 radio;

    // Brings the cached items' states in line with storage and playback; returns whether the list must be redrawn.
    @Override
    protected final Object doInBackground(Object[] objects) {
        // Without both a playlist and a cache service there is nothing to reconcile, so the list
        // is never marked dirty.
        if (radio.playlist == null || radio.cacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.cacheService;
            }
            return new Boolean(false);
        }
        boolean completedEnabled = CacheSettings.isCacheEnabled();
        boolean streamOnly = CacheSettings.isAutoDownloadEnabled();
        boolean invalidate = false;
        // With an audio service, playback also drives cache states; without one, only downloaded
        // flags are checked.
        if (radio.audioService != null) {
            boolean sameList = radio.playlist.matches(radio.audioService.getPlaylist());
            // When the service plays another list, every entry is compared with an empty item, so
            // none counts as playing.
            AudioItem playingItem = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            // Cancellation is checked before each item so a cancelled task stops early.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String key = item.getUri();
                boolean isPlaying = item.isSameAs(playingItem);
                if (radio.cacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.cacheService.getItem(key);
                    if (cacheItem.isDownloaded()) {
                        boolean shouldEvict = true;
                        // A downloaded entry keeps its flag only if the cache is available and
                        // isFileCached holds; otherwise the flag is cleared and the list redrawn.
                        if (completedEnabled && radio.isFileCached(key)) {
                            shouldEvict = false;
                        }
                        if (shouldEvict) {
                            radio.cacheService.setItemDownloaded(key, false);
                            invalidate = true;
                        }
                    }
                    CacheState state = cacheItem.getState();
                    // Queued entries start downloading when downloads are allowed, but only for
                    // cacheable items that are not local.
                    if (streamOnly && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getStreamType().isLocal()) {
                            radio.cacheService.download(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                            && (!sameList || !isPlaying)) {
                        // An entry still marked playing or streaming is reset to STOPPED unless it
                        // is the service's current item.
                        radio.cacheService.setItemStatus(key, CacheState.STOPPED);
                        invalidate = true;
                    }
                }
                // The current item gets STREAMING, PLAYING or PAUSED from the service; if the
                // service is neither playing nor paused, its status is left unchanged here.
                if (sameList && isPlaying) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.cacheService.setItemStatus(key, CacheState.STREAMING);
                            invalidate = true;
                        } else {
                            radio.cacheService.setItemStatus(key, CacheState.PLAYING);
                            invalidate = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.cacheService.setItemStatus(key, CacheState.PAUSED);
                        invalidate = true;
                    }
                }
            }
        } else {
            // With no audio service, playing states are left untouched and only downloaded flags
            // are reconciled.
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String key = item.getUri();
                if (radio.cacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.cacheService.getItem(key);
                    if (cacheItem.isDownloaded()) {
                        boolean shouldEvict = true;
                        if (completedEnabled && radio.isFileCached(key)) {
                            shouldEvict = false;
                        }
                        if (shouldEvict) {
                            radio.cacheService.setItemDownloaded(key, false);
                            invalidate = true;
                        }
                    }
                }
            }
        }
        return new Boolean(invalidate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never touches the adapter.
        if (!isCancelled()) {
            Boolean dirty = (Boolean) result;
            if (dirty.booleanValue()) {
                ListAdapter adapter = radio.getListAdapter();
                // The cast assumes the list adapter is a BaseAdapter.
                if (adapter != null) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }
}
