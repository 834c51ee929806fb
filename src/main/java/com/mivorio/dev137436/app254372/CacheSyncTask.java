/*
 * Background sync of the Radio29083 playlist's cache records. For each entry it clears downloaded
 * flags that caching or isCached no longer supports. When a playback service is bound, it also
 * starts queued auto-downloads and moves play states to match what the service is doing. The
 * returned Boolean tells onPostExecute whether to notify the list adapter, and radio must be set
 * before execution.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	Radio29083 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// A missing playlist or cache service skips the whole pass and yields false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cacheEnabled = CacheSettings.isCacheEnabled();
			boolean autoDownloadEnabled = CacheSettings
					.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				boolean isActivePlaylist = radio.playlist.matches(radio.audioService
						.getPlaylist());
				// For any playlist other than the service's, the empty item stands in, so
				// isCurrent stays false for every entry.
				AudioItem item = ((isActivePlaylist) ? radio.audioService
						.getCurrentItem() : AudioItem.empty());
				int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					// Checked once per entry so cancel stops the loop early; onPostExecute is then
					// skipped by AsyncTask.
					if (isCancelled())
						return Boolean.valueOf(changed);
					AudioItem entry = radio.playlist.getItem(i);
					if (entry != null) {
						String key = entry.getUri();
						boolean isCurrent = entry.isSameAs(item);
						if (radio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = radio.audioCacheService
									.getItem(key);
							// A downloaded record is cleared when caching is off or isCached
							// rejects the key.
							if (cacheItem.isDownloaded()
									&& (!cacheEnabled || !radio
											.isCached(key))) {
								radio.audioCacheService.setItemDownloaded(key,
										false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued records only trigger a download of cacheable, non-local
							// entries; they do not mark the pass as changed.
							if (autoDownloadEnabled
									&& state == CacheState.QUEUED) {
								if (entry.isCacheable()
										&& !entry.getStreamType().isLocal())
									radio.audioCacheService.download(
											entry.getUri(), false, false);
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!isActivePlaylist || !isCurrent)) {
								radio.audioCacheService.setItemStatus(key,
										CacheState.STOPPED);
								changed = true;
							}
						}
						// A current item in the active playlist gets STREAMING, PLAYING or PAUSED
						// from the service even when no cache record existed for its key.
						if (isActivePlaylist && isCurrent)
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setItemStatus(key,
											CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setItemStatus(key,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setItemStatus(key,
										CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else {
				// With no playback service, only stale downloaded flags are cleared.
				int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						return Boolean.valueOf(changed);
					AudioItem entry = radio.playlist.getItem(i);
					if (entry != null) {
						String key = entry.getUri();
						if (radio.audioCacheService.hasItem(key)
								&& radio.audioCacheService.getItem(key)
										.isDownloaded()
								&& (!cacheEnabled || !radio.isCached(
										key))) {
							radio.audioCacheService.setItemDownloaded(key,
									false);
							changed = true;
						}
					}
				}

			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean hasChanges = (Boolean) result;
		if (!isCancelled() && hasChanges.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	CacheSyncTask() {
	}
}
