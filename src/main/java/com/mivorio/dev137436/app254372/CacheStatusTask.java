/*
 * Background pass that reconciles each entry of the Radio29082 playlist with its cache record, the
 * cache settings and the playback service. doInBackground reports whether any record changed.
 * onPostExecute then refreshes the list adapter only in that case. The radio field must be
 * assigned before execute, because doInBackground dereferences it without a check.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
  Radio29082 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;

    // With no playlist or no cache service nothing is touched and false is returned.
    if ((radio.playlist == null) || (radio.audioCacheService == null)) {
      if(radio.playlist != null)
        if(radio.audioCacheService != null);
    }
    else
    {
      boolean cacheEnabled = CacheSettings.isCacheEnabled();
      boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
      if(radio.audioService != null)
      {
        // An entry can match the service's current item only when the shown playlist is the
        // service's playlist. Otherwise the empty item is used, so no entry matches.
        boolean isActivePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem currentItem = isActivePlaylist?radio.audioService.getCurrentItem():AudioItem.empty();
        int count = radio.playlist.size();
        for(int i = 0; i < count; i++)
        {
          // Cancellation is checked before each entry, so a cancelled pass returns the partial
          // change flag. AsyncTask then calls onCancelled instead of onPostExecute.
          if(isCancelled())
            return new Boolean(changed);
          AudioItem entry = radio.playlist.getItem(i);
          if(entry != null)
          {
            String key = entry.getUri();
            boolean isCurrent = entry.isSameAs(currentItem);
            if(radio.audioCacheService.hasItem(key))
            {
              CacheItem cacheItem = radio.audioCacheService.getItem(key);
              if(cacheItem.isDownloaded())
              {
                // A downloaded record is cleared when caching is off or when isCached returns
                // false for its key.
                if(!cacheEnabled || !radio.isCached(key))
                {
                  radio.audioCacheService.setItemDownloaded(key, false);
                  changed = true;
                }
              }
              CacheState state = cacheItem.getState();
              // A queued record under auto-download only starts a download, and only for cacheable
              // non-local entries. This path does not set changed.
              if(autoDownloadEnabled && state == CacheState.QUEUED)
              {
                if(entry.isCacheable() && !entry.getStreamType().isLocal())
                  radio.audioCacheService.download(entry.getUri(), false, false);
              }
              else
              if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!isActivePlaylist || !isCurrent))
              {
                radio.audioCacheService.setItemStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs even when hasItem was false for the key. When the service is neither
            // playing nor paused, the current entry's status is left as it was.
            if(isActivePlaylist && isCurrent)
              if(radio.audioService.isPlaying())
              {
                if(radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else
              if(radio.audioService.isPaused())
              {
                radio.audioCacheService.setItemStatus(key, CacheState.PAUSED);
                changed = true;
              }
          }
        }

      }
      else
      {
        // Without a playback service only the downloaded flags are reconciled; queued and playing
        // states are left alone.
        int count = radio.playlist.size();
        for(int i = 0; i < count; i++)
        {
          if(isCancelled())
            return new Boolean(changed);
          AudioItem entry = radio.playlist.getItem(i);
          if(entry != null)
          {
            String key = entry.getUri();
            if((radio.audioCacheService.hasItem(key)) && radio.audioCacheService.getItem(key).isDownloaded() && (!cacheEnabled || !radio.isCached(key)))
            {
              radio.audioCacheService.setItemDownloaded(key, false);
              changed = true;
            }
          }
        }

      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean hasChanges = (Boolean)result;
    // doInBackground always returns a non-null Boolean, so the unboxing cannot meet null.
    if (!isCancelled() && hasChanges.booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  CacheStatusTask()
  {
  }
}
