/*
 * Background pass that brings the cache service's entries in line with the playlist and the
 * playback service and reports whether any entry changed. For each playlist item, doInBackground
 * drops a downloaded mark when caching is off or isCached rejects it. It starts queued downloads
 * when auto download is on, and sets PLAYING, STREAMING, PAUSED or STOPPED so only the service's
 * current item holds a live state. onPostExecute then notifies the list adapter on the UI thread.
 * The radio field must be assigned before execute, since the constructor leaves it null.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio29092CacheSyncTask extends AsyncTask
{

    Radio29092 radio;

    Radio29092CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // audioCacheService is null until the cache service connects and again after it
        // disconnects; in either case the pass returns false immediately.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            // Both settings are read once at the start, so the whole pass uses one consistent pair
            // of values.
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null)
            {
                // matches decides whether the service plays this screen's playlist. If it does
                // not, the empty item stands in as current and no entry is the same as it.
                boolean playsThisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (playsThisPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int i = radio.playlist.size();
                changed = false;
                // The loop checks for cancellation before each item. When cancelled, AsyncTask
                // calls the empty onCancelled rather than onPostExecute, so changes made so far
                // are not shown until a later pass.
                for (int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                            if (cacheItem.isDownloaded())
                            {
                                boolean cached;
                                // A downloaded entry loses its downloaded mark when caching is off
                                // or isCached rejects the URL.
                                if (cacheEnabled && radio.isCached(uri))
                                    cached = true;
                                else
                                    cached = false;
                                if (!cached)
                                {
                                    radio.audioCacheService.setItemDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued item is downloaded only if cacheable and not local. The
                            // download call does not set changed, so it does not by itself trigger
                            // a redraw.
                            if (autoDownload && cacheState == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getStreamType().isLocal())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playsThisPlaylist || !isCurrentItem))
                            {
                                // Example: with the service playing track B, an entry for track A
                                // still marked STREAMING is set to STOPPED here.
                                radio.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is set from the service even when the cache had
                        // no entry for its URL. If the service is neither playing nor paused, the
                        // state is left alone.
                        if (playsThisPlaylist && isCurrentItem)
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setItemStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setItemStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setItemStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // Without the playback service, only stale downloaded marks are cleared; play
                // states are not touched.
                int k = radio.playlist.size();
                changed = false;
                for (int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem item = radio.playlist.getItem(l);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (radio.audioCacheService.hasItem(uri) && radio.audioCacheService.getItem(uri).isDownloaded())
                        {
                            boolean cached;
                            if (cacheEnabled && radio.isCached(uri))
                                cached = true;
                            else
                                cached = false;
                            if (!cached)
                            {
                                radio.audioCacheService.setItemDownloaded(uri, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // Only a true flag triggers notifyDataSetChanged, and a null adapter is skipped.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
