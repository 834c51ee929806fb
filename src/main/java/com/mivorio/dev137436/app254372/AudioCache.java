/*
 * Cache records are read by track uri, except getSourceUri, which maps a cache file path back to
 * the uri that owns it. Each setter changes one field of a uri's record, and the listener set here
 * hears of state changes.
 */
package com.mivorio.dev137436.app254372;

/**
 * The audio cache: records by track uri, each with a state, a downloaded flag, a progress and the
 * path of its file in the cache folder. AudioCacheMap holds it; AudioCacheService passes it on.
 */
interface AudioCache {
    CacheItem getItem(String uri);

    boolean hasItem(String uri);

    String getCacheDirPath();

    CacheState getStatus(String uri);

    boolean isCached(String uri);

    String getFilePath(String uri);

    String getSourceUri(String file);

    String generateFilePath(String uri);

    void setListener(CacheListener listener);

    void setItemStatus(String uri, CacheState status);

    void setItemProgress(String uri, int progress);

    void setItemProgressState(String uri, int progress, CacheState status);

    void setItemPath(String uri, String path);

    void setItemDownloaded(String uri, boolean downloaded);
}
