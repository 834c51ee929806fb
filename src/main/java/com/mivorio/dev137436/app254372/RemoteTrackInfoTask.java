/*
 * Reads a remote track's metadata on a background thread and hands the resulting TrackInfo to a
 * MetadataCallback. extract feeds the source to MediaMetadataRetriever and builds the result
 * through MetadataBuilder. It falls back to TrackInfo.empty() for a null or empty source or a
 * runtime exception. onPostExecute delivers the result only if the task was not cancelled.
 */
package com.mivorio.dev137436.app254372;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class RemoteTrackInfoTask extends
	AsyncTask<String, Void, TrackInfo> implements CancelableHandle, TrackInfoTask {
	
	private MetadataCallback listener;
	
	public RemoteTrackInfoTask(MetadataCallback listener) {
		this.listener = listener;
	}
	
	private static TrackInfo extract(String... params) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// Only the first parameter is read; any others are ignored.
		String remoteSourceUri = params[0];
		if (remoteSourceUri != null && remoteSourceUri.length() > 0) {
			try {
				mmr.setDataSource(remoteSourceUri);
				// Artist falls back to the album-artist key when the artist key gives null; other
				// fields pass through as extracted, possibly null.
				return new MetadataBuilder()
					.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? 
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch(RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					// In finally, so the retriever is freed whether the build returned or threw.
					mmr.release();
				} catch(IOException e) {
					// Declared since API 29.
					e.printStackTrace();
				}
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected final TrackInfo doInBackground(String... params) {
		return extract(params);
	}
	
	@Override
	protected final void onCancelled() {
		listener = null;
	}
	
	@Override
	protected final void onPostExecute(TrackInfo result) {
		if (!isCancelled()) {
			if (listener != null) {
				listener.onMetadata(result);
			}
		}
	}
	
}
