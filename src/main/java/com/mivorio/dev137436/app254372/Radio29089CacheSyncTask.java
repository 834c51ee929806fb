/*
 * AsyncTask that walks Radio29089's playlist off the UI thread and brings each item's cache entry
 * in line with the cache settings and the audio service. With the audio service bound it clears
 * disallowed downloaded flags and starts downloads for queued remote items. It also stops stale
 * playing or streaming entries and mirrors the current item's play, stream or pause state. Without
 * the audio service only the downloaded flags are checked.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass over the playlist that reconciles cache entries with the cache settings and the
 * current playback state. Its Boolean result tells onPostExecute whether the list needs redrawing.
 */
final class Radio29089CacheSyncTask extends AsyncTask
{
	/**
	 * Must be assigned before execute, since doInBackground dereferences it without a null check
	 * and would throw NullPointerException.
	 */
	Radio29089 radio;
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Only ever set to true, so a single change anywhere in the pass makes the whole pass
		// report true.
		boolean updated = false;
		
		// With no playlist or no cache service bound, nothing is touched and the result is false.
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			// Both settings are read once per pass, so a change made while the pass runs takes
			// effect on the next execution.
			boolean keepCache = CacheSettings.isCacheEnabled();
			boolean allowPreload = CacheSettings.isAutoDownloadEnabled();
			
			if (radio.audioService != null)
			{
				// When this playlist is not the one the service is playing, AudioItem.empty()
				// stands in for the current item, so isSameAs stays false for every entry.
				boolean playlistIsActive = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem playingItem = playlistIsActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				// The size is fixed when the pass starts, so items appended while it runs wait for
				// the next execution; null items are skipped.
				final int playlistSize = radio.playlist.size();
				for (int i = 0; i < playlistSize; i++)
				{
					// Cancelling stops the pass between items. Changes already made to earlier
					// items stay applied.
					if (this.isCancelled()) { break; }
					
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						boolean isItemPlaying = item.isSameAs(playingItem);
						
						// Remove items that have already been downloaded if cache settings don't allow it
						if (radio.audioCacheService.hasItem(key))
						{
							// The state is read from this same CacheItem below, after any
							// downloaded flag has been cleared.
							CacheItem ci = radio.audioCacheService.getItem(key);
							if (ci.isDownloaded())
							{
								// Remove items that are already downloaded and need removal
								if (!keepCache || !radio.isTrackCached(key))
								{
									radio.audioCacheService.setItemDownloaded(key, false);
									updated = true;
								}
							}
						
							// Start preloading if there are queued items
							CacheState state = ci.getState();
							// Queued items are only fetched while preloading is allowed and the
							// item's cache source is not yet available.
							if (allowPreload && state == CacheState.QUEUED)
							{
								if (item.isCacheable())
								{
									if (!item.getStreamType().isLocal())
									{
										// Starting a download does not set updated, so a download
										// alone triggers no redraw.
										radio.audioCacheService.download(item.getUri(), false, false);
									}
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// Clean up old playing/streaming items
								if (!playlistIsActive || !isItemPlaying)
								{
									// Example: the service is playing another playlist, so
									// playlistIsActive is false and every PLAYING or STREAMING
									// entry here becomes STOPPED.
									radio.audioCacheService.setItemStatus(key, CacheState.STOPPED);
									updated = true;
								}
							}	
						}
						
						// Set status of playing/streaming items
						if (playlistIsActive && isItemPlaying)
						{
							// A service that is neither playing nor paused leaves the current
							// item's entry as it was. A playing or paused service rewrites the
							// state and sets updated on every pass, so each such pass redraws the
							// list.
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setItemStatus(key, CacheState.STREAMING);
									updated = true;
								}
								else
								{
									radio.audioCacheService.setItemStatus(key, CacheState.PLAYING);
									updated = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setItemStatus(key, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else
			{
				// Make sure any items that have already been downloaded don't need to be 
				// removed if cache settings don't allow it
				final int playlistSize = radio.playlist.size();
				// No states change in this branch; only downloaded flags are cleared, under the
				// same keepCache and isTrackCached rule as above.
				for (int i = 0; i < playlistSize; i++)
				{
					if (this.isCancelled()) { break; }
					
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						
						// Remove items that have already been downloaded if cache settings don't allow it
						if (radio.audioCacheService.hasItem(key) &&
							radio.audioCacheService.getItem(key).isDownloaded())
						{
							// Remove items that are already downloaded and need removal
							if (!keepCache || !radio.isTrackCached(key))
							{
								radio.audioCacheService.setItemDownloaded(key, false);
								updated = true;
							}
						}
					}
				}
			}
		}
		else if (radio.playlist != null)
		{
			AudioCacheService cacheService = radio.audioCacheService;
		}
		
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled()
	{
		// No need to do anything special for cancelled task
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean updated = (Boolean)result;
		// Redraws only for a pass that finished uncancelled and changed something. The adapter
		// must be a BaseAdapter or the cast throws.
		if (!this.isCancelled() && updated)
		{
			ListAdapter adapter = (ListAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				((BaseAdapter)adapter).notifyDataSetChanged();
			}
		}
	}	
}
