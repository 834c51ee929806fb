/*
 * Listens for the outcome of an AudioCacheSaver run and updates the owning AudioCacheService. A
 * result counts only when its FILENAME extra equals service.savingFile. Saved, cancelled and error
 * outcomes are handled the same way except for the broadcast they relay: each clears the saving
 * state, then starts any load that queueLoad deferred until this save ended.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.savingFile)) {
                    service.broadcastSaved(file);
                    service.saving = false;
                    service.savingFile = "";
                    // A load queued while this save ran starts now, after savingFile is cleared.
                    // Example: with a.dat loaded, queueLoad("b.dat") saves a.dat first, and when
                    // the SAVED broadcast for a.dat arrives, loadCache("b.dat") runs here.
                    if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                        service.loadCache(service.pendingLoadFile);
                        service.pendingLoadFile = "";
                    }
                }
            } else if ("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.savingFile)) {
                    service.broadcastCancelled(file);
                    service.saving = false;
                    service.savingFile = "";
                    // A cancelled save still releases the deferred load, so the next file is
                    // loaded even though the current one was not written.
                    if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                        service.loadCache(service.pendingLoadFile);
                        service.pendingLoadFile = "";
                    }
                }
            } else if ("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
                if (file != null && file.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                        service.loadCache(service.pendingLoadFile);
                        service.pendingLoadFile = "";
                    }
                }
            }
        }
    }
