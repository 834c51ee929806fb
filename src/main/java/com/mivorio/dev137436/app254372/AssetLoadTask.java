/*
 * Follows the AsyncTask flow: execute with one AssetFileDescriptor, and doInBackground reads the
 * tags through MediaMetadataRetriever into a TrackInfo. onPostExecute then hands that TrackInfo to
 * the MetadataCallback on the main thread. Cancelling clears the callback, so a result that
 * arrives late reaches no one. The task owns the descriptor and closes it whether reading succeeds
 * or not.
 */
package com.mivorio.dev137436.app254372;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads an asset track's tags off the main thread, as RemoteTrackInfoTask does for a remote one,
 * and closes the asset afterwards.
 */
final class AssetLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {
    private MetadataCallback listener;

    AssetLoadTask(MetadataCallback listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is read. Any runtime failure while reading yields TrackInfo.empty().
     */
    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        AssetFileDescriptor asset = params[0];
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // The offset and length select the track's bytes inside the packed asset file rather
            // than the whole file.
            mmr.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // When the artist tag is missing (null), the album-artist tag is used instead.
            return new MetadataBuilder()
                    .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // The retriever is released before the asset is closed; an IOException from close
                // is only logged, so the result already chosen is still returned.
                mmr.release();
                asset.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener also guards onPostExecute, which checks it as well as
        // isCancelled().
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        if (!isCancelled() && listener != null)
            listener.onMetadata(result);
    }
}
