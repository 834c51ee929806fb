/*
 * A single-method contract receiving the item's uri and its new state; CacheListenerImpl turns
 * each call into a broadcast.
 */
package com.mivorio.dev137436.app254372;

/**
 * Told by the cache map when an item's state changes.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
