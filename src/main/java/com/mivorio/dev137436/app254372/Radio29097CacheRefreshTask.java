/*
 * Runs a background pass that reconciles the cache service's per-item records with the activity's
 * playlist. doInBackground walks every playlist item. Without a bound audio service it only clears
 * downloaded flags that shouldn't be kept. With one, it also starts queued downloads, resets stale
 * PLAYING or STREAMING statuses and sets the current item's status from the service. The playlist
 * and both services are read from the worker thread as fields of radio. onPostExecute then redraws
 * the list adapter on the UI thread when the returned flag reports a change.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Re-syncs each playlist item's cache flags and status with the services off the UI thread.
 * Returns Boolean TRUE when anything changed. radio must be assigned before execute().
 */
final class Radio29097CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    Radio29097 radio;

    /**
     * The params array is never read, and all input comes from radio's playlist and service
     * fields.
     */
    protected final Object doInBackground(Object[] params) {
        // Only setItemDownloaded and setItemStatus calls set this to true, so an empty playlist or
        // a pass with no writes returns false.
        boolean changed;
        // Without a playlist or a cache service, nothing is touched and the result is false.
        if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {

            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }

            changed = false;

        } else {

            // Both settings are read once per pass, so a change made while the pass runs takes
            // effect on the next run.
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            // Without an audio service only the downloaded-flag check runs, and statuses and
            // queued downloads are left alone.
            if (this.radio.audioService == null) {

                // size() is read once before the loop, so items added during the pass aren't
                // visited.
                int count = this.radio.playlist.size();

                changed = false;

                for (int index = 0; index < count; index++) {

                    // Checked per item, so a cancelled run may stop with some items already
                    // updated.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(index);
                    // Null entries are skipped rather than ending the pass.
                    if (item == null) {
                        continue;
                    }

                    // The item's URI is the key for every cache service lookup and update.
                    String itemId = item.getUri();
                    if (this.radio.audioCacheService.hasItem(itemId)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                        if (cacheItem.isDownloaded()) {
                            boolean shouldClean;
                            // An item keeps its downloaded flag only when caching is enabled and
                            // isProtected holds for its id. Otherwise the flag is cleared.
                            if (cacheEnabled == true && this.radio.isProtected(itemId)) {
                                shouldClean = true;
                            } else {
                                shouldClean = false;
                            }

                            if (shouldClean == false) {
                                this.radio.audioCacheService.setItemDownloaded(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }

            } else {

                // An item can count as current only when this playlist is the one the service
                // holds.
                boolean isServicePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                boolean isCurrent;
                // For a different playlist the current item is AudioItem.empty(). isCurrent is
                // only acted on together with isServicePlaylist, so in that case no item counts as
                // current.
                AudioItem currentItem = isServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                int index = 0;

                for (; index < count; index++) {

                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(index);
                    if (item != null) {

                        String itemId = item.getUri();
                        // This is computed for every item, including those without a cache record,
                        // because the status block at the end of the loop runs whether or not
                        // hasItem holds.
                        isCurrent = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.hasItem(itemId)) {

                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isDownloaded()) {

                                boolean shouldClean;
                                if (cacheEnabled == true && this.radio.isProtected(itemId)) {
                                    shouldClean = true;
                                } else {
                                    shouldClean = false;
                                }
                                if (shouldClean == false) {

                                    this.radio.audioCacheService.setItemDownloaded(itemId, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued items download only when auto-download is on, the item is
                            // cacheable and its source isn't local.
                            if (autoDownload == true && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getStreamType().isLocal()) {
                                        // Starting a download doesn't set changed, so queuing
                                        // downloads alone never causes a redraw.
                                        this.radio.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else {
                                // A PLAYING or STREAMING status on any item but the service's
                                // current one is reset to STOPPED. The check is skipped for queued
                                // items when auto-download is on.
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (isServicePlaylist == false || isCurrent == false) {
                                        this.radio.audioCacheService.setItemStatus(itemId, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }

                        // The current item's status is re-derived from the service. If it is
                        // neither playing nor paused, the status is left unchanged.
                        if (isServicePlaylist == true && isCurrent == true) {
                            // Streaming is checked before playing, so a playing service that
                            // streams gives STREAMING and otherwise PLAYING. Each such write sets
                            // changed, so every pass made while the service plays or is paused on
                            // this playlist redraws the list.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setItemStatus(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setItemStatus(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setItemStatus(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // onPostExecute casts the result to Boolean, so the result must stay a Boolean.
        Boolean result = Boolean.valueOf(changed);
        return result;
    }

    /**
     * Android calls this instead of onPostExecute for a cancelled task, so a cancelled run never
     * redraws the list.
     */
    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread; the list is redrawn only after an uncancelled run that changed
     * something.
     */
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            // A null adapter means there is no list to redraw, and it is skipped.
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
