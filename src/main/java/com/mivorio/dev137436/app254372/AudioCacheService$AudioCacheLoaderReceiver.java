/*
 * Listens for the outcome of an AudioCacheLoader run and applies it to the owning
 * AudioCacheService's shared fields. Only a result whose FILENAME extra equals service.loadingFile
 * is acted on, so a stale or unrelated result is dropped. Each handled outcome relays a matching
 * AudioCache broadcast, then clears loading and loadingFile so a new load can start.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.loadingFile)) {
                    // The loaded file becomes the save target, which queueLoad uses before
                    // switching files and onDestroy uses when the service ends.
                    service.pendingSaveFile = file;
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137436.app254372.extra.AUDIO_CACHE");
                    if (file.equals(service.pendingLoadFile))
                        service.pendingLoadFile = "";
                    // The map from the intent replaces the old one, so the listener is attached to
                    // it here; without this, later item changes would not reach CacheListenerImpl.
                    service.cache.setListener(new CacheListenerImpl(service));
                    service.broadcastLoaded(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.loadingFile)) {
                    service.broadcastCancelled(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
