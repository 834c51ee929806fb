/*
 * AsyncTask that walks Radio29094's playlist off the UI thread and reconciles each item's cache
 * entry. With the audio service bound it clears downloaded flags the settings no longer keep and
 * starts downloads for queued remote cacheable items. It also stops stale playing or streaming
 * entries and mirrors the current item's state. Without the audio service only downloaded flags
 * are checked. The Boolean result, foundCurrentItem, is set by any change to any entry, and
 * onPostExecute uses it to decide whether to redraw.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist to bring cache entries in line with playback. Returns true when any entry was
 * cleared or had its state set. radio must be assigned before execute.
 */
final class Radio29094CacheRefreshTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object[] args)
	{
		// Starts false and is only ever set to true, so a single change anywhere in the run makes
		// the result true.
		boolean foundCurrentItem = false;
		
		// Without a playlist or a bound cache service there is nothing to sync, so false is
		// returned.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			if (radio.playlist != null && radio.audioCacheService == null)
			{
				// Nothing to do until the cache service is bound
			}
			
			return new Boolean(foundCurrentItem);
		}
		
		// Get the cache settings
		boolean keepPlaying = CacheSettings.isCacheEnabled();
		boolean cachingEnabled = CacheSettings.isAutoDownloadEnabled();
		
		if (radio.audioService != null)
		{
			// First make sure the service still has the same playlist
			boolean isSamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
			
			// Get the current item if we still have the same playlist
			AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
	
			// Cancellation is checked once per item; changes already made are kept.
			for (int i = 0, count = radio.playlist.size(); i < count; ++i)
			{
				// count was captured when the loop began, so items appended mid-run wait for the
				// next execution; null items are skipped.
				if (isCancelled())
					break;
			
			    AudioItem audioItem = radio.playlist.getItem(i);
			    
			    if (audioItem != null)
			    {
				    String itemURI = audioItem.getUri();
					boolean itemMatches = audioItem.isSameAs(currentItem);
					
					// If the item is cached, manage its state
			    	if (radio.audioCacheService.hasItem(itemURI))
					{
						CacheItem cacheItem = radio.audioCacheService.getItem(itemURI);

						if (cacheItem.isDownloaded())
						{
							// A marked entry survives only while keep-playing is on and the item
							// is playing.
							boolean clearItem = keepPlaying && radio.isCached(itemURI) ? false : true;
							
							// Example: with keepPlaying true and isCached false, clearItem is true
							// and the downloaded flag is cleared; the flag is kept only when both
							// are true.
							if (clearItem)
							{
								// Clear cache for this item
								radio.audioCacheService.setItemDownloaded(itemURI, false);
								foundCurrentItem = true;
							}
						}
						
						// If the state was STATE_PLAYING or STATE_STREAMING and this is not the same item then mark
						//   it as STOPPED
						CacheState cacheState = cacheItem.getState();
						
						// A queued item starts caching only when caching is enabled, the item
						// wants caching and it is not already caching.
						if (cachingEnabled && cacheState == CacheState.QUEUED)
						{
							// Local stream types are never downloaded, and starting a download
							// does not set the result.
							if (audioItem.isCacheable() && !audioItem.getStreamType().isLocal())
							{
								// The audio item is set to be cached and isn't currently caching
								radio.audioCacheService.download(audioItem.getUri(), false, false);
							}
						}
						else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
						{
							// A playing or streaming entry that is not the current item, or
							// belongs to a different service playlist, drops to STOPPED.
							if (!isSamePlaylist || !itemMatches)
							{
								// Example: with the service on another playlist, isSamePlaylist is
								// false and every PLAYING or STREAMING entry becomes STOPPED.
								radio.audioCacheService.setItemStatus(itemURI, CacheState.STOPPED);
								foundCurrentItem = true;
							}
						}
					}
					
					// Mirror the playback state of the current item
					if (isSamePlaylist && itemMatches)
					{
						// Buffering maps to STREAMING. A stopped current item keeps its state. A
						// playing or paused current item sets the result to true on every run, so
						// the list refreshes on each pass.
						if (radio.audioService.isPlaying())
						{
							if (radio.audioService.isStreaming())
							{
								// BUFFERING
								radio.audioCacheService.setItemStatus(itemURI, CacheState.STREAMING);
								foundCurrentItem = true;
							}
							else
							{
								// PLAYING
								radio.audioCacheService.setItemStatus(itemURI, CacheState.PLAYING);
								foundCurrentItem = true;
							}
						}
						else if (radio.audioService.isPaused())
						{
							// PAUSED
							radio.audioCacheService.setItemStatus(itemURI, CacheState.PAUSED);
							foundCurrentItem = true;
						}
					}
			    }
			}
		}
		else
		{
			// Without the audio service, only clear the cache entries marked for removal
			for (int i = 0, count = radio.playlist.size(); i < count; ++i)
			{
				// Uses the same per-item cancellation check and keepPlaying rule as above, but no
				// state is changed in this branch.
				if (isCancelled())
					break;
			
				AudioItem audioItem = radio.playlist.getItem(i);
				
				if (audioItem != null)
				{
					String itemURI = audioItem.getUri();
					
					if (radio.audioCacheService.hasItem(itemURI))
					{
						CacheItem cacheItem = radio.audioCacheService.getItem(itemURI);
					
						if (cacheItem.isDownloaded())
						{
							boolean clearItem = keepPlaying && radio.isCached(itemURI) ? false : true;
						
							if (clearItem)
							{
								// Clear cache for this item
								radio.audioCacheService.setItemDownloaded(itemURI, false);
								foundCurrentItem = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(foundCurrentItem);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// doInBackground returns a Boolean on every path, so booleanValue never meets null.
		Boolean boolResult = (Boolean)result;
		
		// A cancelled run never refreshes the list, even if entries changed.
		if (!isCancelled() && boolResult.booleanValue())
		{
			// The cast requires a BaseAdapter; any other ListAdapter throws ClassCastException.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must be assigned before execute, since doInBackground dereferences it without a null check.
	 */
	Radio29094 radio;

}
