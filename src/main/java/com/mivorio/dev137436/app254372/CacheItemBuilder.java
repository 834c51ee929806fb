/*
 * Mutable builder for CacheItem; the copy constructor seeds all four fields from an existing item,
 * and build hands the builder itself to CacheItem.
 */
package com.mivorio.dev137436.app254372;

public final class CacheItemBuilder {
    CacheState kind;
    boolean pinned;
    int position;
    String title = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        position = item.position;
        kind = item.kind;
        pinned = item.pinned;
        title = item.title;
    }

    public final CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
