package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache entry of every playlist item with the cache settings and the audio service
 * state, off the UI thread. radio must be set before execute because doInBackground reads it
 * without a null check.
 */
final class Radio29092CacheSyncTask extends AsyncTask
{

    Radio29092 radio;

    Radio29092CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        // Without a playlist or a cache service, nothing changes and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean flag1 = CacheSettings.isCacheEnabled();
            boolean flag2 = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null)
            {
                // The current item counts only when the service plays this same playlist.
                // Otherwise a placeholder from AudioItem.empty() stands in.
                boolean flag4 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag4)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = radio.playlist.size();
                flag = false;
                // Stops early once cancelled. Entries already changed stay changed.
                for (int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag5 = audioitem1.isSameAs(audioitem);
                        if (radio.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            if (cacheitem.isDownloaded())
                            {
                                boolean flag7;
                                // A downloaded entry loses its downloaded mark when caching is off
                                // or isCached rejects the URL.
                                if (flag1 && radio.isCached(s))
                                    flag7 = true;
                                else
                                    flag7 = false;
                                if (!flag7)
                                {
                                    radio.audioCacheService.setItemDownloaded(s, false);
                                    flag = true;
                                }
                            }
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // is reset to STOPPED.
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries are fetched only with auto-download on, and never for
                            // items that are local files.
                            if (flag2 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem1.isCacheable() && !audioitem1.getStreamType().isLocal())
                                    radio.audioCacheService.download(audioitem1.getUri(), false, false);
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag4 || !flag5))
                            {
                                radio.audioCacheService.setItemStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item gets STREAMING, PLAYING or PAUSED from the service.
                        // When the service is stopped, its status is left as is.
                        if (flag4 && flag5)
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setItemStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCacheService.setItemStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setItemStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }
            } else
            {
                // With no audio service, only downloaded marks are checked and playback statuses
                // are not touched.
                int k = radio.playlist.size();
                flag = false;
                for (int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if (audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if (radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isDownloaded())
                        {
                            boolean flag6;
                            if (flag1 && radio.isCached(s1))
                                flag6 = true;
                            else
                                flag6 = false;
                            if (!flag6)
                            {
                                radio.audioCacheService.setItemDownloaded(s1, false);
                                flag = true;
                            }
                        }
                    }
                }
            }
        } else
        {
            if (radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            flag = false;
        }
        // True means at least one entry changed, which tells onPostExecute to refresh the list.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The list is redrawn only when something changed. A null adapter is skipped.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
