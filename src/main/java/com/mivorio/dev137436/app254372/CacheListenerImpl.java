/*
 * Adapts CacheListener to AudioCacheService and holds no state of its own: each uri and state pair
 * is handed unchanged to broadcastStatusChange, one broadcast per call.
 */
package com.mivorio.dev137436.app254372;

/**
 * Announces every state change of the service's cache map as an AudioCache STATUS_CHANGE broadcast.
 */
final class CacheListenerImpl implements CacheListener {
    private final AudioCacheService service;

    CacheListenerImpl(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState state) {
        service.broadcastStatusChange(uri, state);
    }
}
