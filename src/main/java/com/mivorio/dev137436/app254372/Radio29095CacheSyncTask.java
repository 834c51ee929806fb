/*
 * Reconciles each playlist entry's cache record with the cache settings, the files present and
 * what the audio service is playing, off the UI thread. When anything changed it refreshes the
 * list on the UI thread. doInBackground reads the activity's playlist, audioCacheService and
 * audioService fields and writes only through the cache service, and its Boolean result feeds
 * onPostExecute. With the audio service bound it also starts downloads for queued entries and sets
 * play states; without it, only stale downloaded flags are cleared.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the playlist's cache entries in line with storage and playback. The
 * activity field must be set before execute, or this fails.
 */
final class Radio29095CacheSyncTask extends AsyncTask {
    /**
     * Set by the caller before execute. doInBackground reads it on the worker thread and
     * onPostExecute on the UI thread.
     */
    Radio29095 activity;

    // Brings the cache item states in line with storage and playback; returns whether any changed
    protected Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is no
        // change.
        if (activity.playlist == null || activity.audioCacheService == null) {
            changed = false;
        } else {
            // Both settings are read once per run, so a change made while the loop runs is seen
            // only on the next execution. When storageReadable is false, every downloaded entry in
            // the list loses its flag.
            boolean storageReadable = CacheSettings.isCacheEnabled();
            boolean storageWritable = CacheSettings.isAutoDownloadEnabled();
            int count;
            boolean isCurrentPlaylist;
            if (activity.audioService != null) {
                // Only when this playlist is the service's own does the real current item count.
                // Otherwise AudioItem.empty() is compared against each entry.
                isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                changed = false;
                // The size is read once, so entries appended during the pass are not visited.
                count = activity.playlist.size();
                // isCancelled is checked on every pass so a cancel stops the loop mid-list.
                // Changes already made stay applied.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    // Null entries are passed over and never count as a change.
                    if (item != null) {
                        String url = item.getUri();
                        // Worked out before the cache lookup because the play-state block at the
                        // end of the loop needs it, even for urls the cache service has no entry
                        // for.
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // The downloaded flag is cleared when storage is unreadable or
                            // isCached returns false for the url.
                            if (cacheItem.isDownloaded() && (!storageReadable || !activity.isCached(url))) {
                                activity.audioCacheService.setItemDownloaded(url, false);
                                changed = true;
                            }
                            // QUEUED entries start a download only if storage is writable and the
                            // item is cacheable and not local, and this does not set changed. A
                            // PLAYING or STREAMING entry that is not the current item of the
                            // playing list goes to STOPPED.
                            CacheState state = cacheItem.getState();
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getStreamType().isLocal())
                                    activity.audioCacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // Example: an entry left STREAMING after the service switched to
                                // another playlist has isCurrentPlaylist false, so it is set to
                                // STOPPED here and changed becomes true. The current item of the
                                // playing list never reaches this line.
                                activity.audioCacheService.setItemStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state follows the service, even if it had no cache
                        // entry: STREAMING or PLAYING while playing, PAUSED when paused, otherwise
                        // unchanged.
                        if (isCurrentPlaylist && isCurrentItem) {
                            // changed is set even when the status already matched. So while the
                            // service plays or pauses an item of this list, every run reports a
                            // change and the list is redrawn.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setItemStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without the audio service, only downloaded flags are checked and play states are
                // left as they are.
                changed = false;
                count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if (cacheItem.isDownloaded() && (!storageReadable || !activity.isCached(url))) {
                                activity.audioCacheService.setItemDownloaded(url, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        }
        // Every path assigns changed before this line, so onPostExecute always receives a non-null
        // Boolean to unbox.
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancel adds no UI work of its own.
     */
    protected void onCancelled() {
    }

    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged list skips the refresh, and a null adapter is skipped
        // too.
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter is cast to BaseAdapter for notifyDataSetChanged, which makes the list
            // redraw its rows from the updated cache states.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
