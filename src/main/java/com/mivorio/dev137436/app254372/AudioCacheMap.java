/*
 * Holds the records in a HashMap from uri to CacheItem and implements AudioCache on top of it.
 * Records are never changed in place. Every setter copies the current record, or CacheItem.empty()
 * for an unknown uri, into a CacheItemBuilder, changes one field and stores the rebuilt item
 * through put. Parcelling writes the record count and then each uri with its item, and CREATOR
 * reads them back in that order into a map with no listener.
 */
package com.mivorio.dev137436.app254372;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache records by uri. Setters add a record for an unknown uri; a changed state is passed to
 * the listener. The listener is not parcelled.
 */
final class AudioCacheMap implements AudioCache, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--)
                map.items.put(in.readString(), CacheItem.CREATOR.createFromParcel(in));
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    final Map<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    @Override
    public final CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing uri gives CacheItem.empty() instead of null, so getStatus, isCached and
        // getFilePath need no null checks.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    /**
     * The app's cache folder on external storage (what Context.getExternalCacheDir names).
     */
    @Override
    public final String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev137436.app254372/cache").getPath();
    }

    @Override
    public final CacheState getStatus(String uri) {
        return getItem(uri).getState();
    }

    @Override
    public final boolean isCached(String uri) {
        return getItem(uri).isDownloaded();
    }

    @Override
    public final String getFilePath(String uri) {
        // The record's title field holds the cache file path that setItemPath stores.
        return getItem(uri).title;
    }

    @Override
    public final String getSourceUri(String file) {
        // This is a linear scan over all records; if two records share a path, which one is found
        // depends on HashMap order.
        for (Map.Entry<String, CacheItem> entry : items.entrySet())
            if (entry.getValue().title.equals(file))
                return entry.getKey();
        // An empty string, not null, means no record has this path.
        return "";
    }

    /**
     * The uri's hash keeps tracks of the same file name apart, as in ".../cache/1a2b3c_song.mp3".
     */
    @Override
    public final String generateFilePath(String uri) {
        // guessFileName takes the name from the uri; a hex prefix of uri.hashCode() keeps uris
        // that share a file name apart, unless their hashes collide.
        return new File(getCacheDirPath(), Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null)).getPath();
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setItemStatus(String uri, CacheState status) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
        builder.kind = status;
        put(uri, builder);
    }

    @Override
    public final void setItemProgress(String uri, int progress) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
        builder.position = progress;
        put(uri, builder);
    }

    @Override
    public final void setItemProgressState(String uri, int progress, CacheState status) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
        builder.position = progress;
        builder.kind = status;
        put(uri, builder);
    }

    @Override
    public final void setItemPath(String uri, String path) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
        builder.title = path;
        put(uri, builder);
    }

    @Override
    public final void setItemDownloaded(String uri, boolean downloaded) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
        builder.pinned = downloaded;
        put(uri, builder);
    }

    private void put(String uri, CacheItemBuilder builder) {
        // The old state is read before the store overwrites it; for an unknown uri it is the empty
        // item's state.
        CacheState old = getItem(uri).kind;
        items.put(uri, builder.build());
        // A setter that leaves the state as it was, such as setItemProgress, stores the record
        // without a callback.
        if (listener != null && builder.kind != old)
            listener.onStatusChanged(uri, builder.kind);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The count goes first so that createFromParcel knows how many uri and item pairs follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
