/*
 * Turns FileDownloader broadcasts into item updates in the service's cache map and into AudioCache
 * broadcasts for clients. Each branch first requires a non-empty FROM_URI that the map already
 * holds, so downloads of URIs the map does not know are ignored. Downloading and downloaded
 * results update the item and are relayed with their target path. A cancel only changes the item's
 * status, and an error sets the status and relays an error broadcast.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                    String path = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.TO_PATH");
                    service.cache.setItemStatus(uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(uri, path);

                }
            }
            // This if is not chained to the one above, but an intent has a single action, so at
            // most one branch runs per broadcast.
            if ("com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                    String path = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.TO_PATH");
                    // Both the downloaded flag and the DOWNLOADED status are set. AUTOPLAY, which
                    // is false when absent, is passed through unchanged.
                    service.cache.setItemDownloaded(uri, true);
                    service.cache.setItemStatus(uri, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, path, autoplay);
                }
            } else if ("com.mivorio.dev137436.app254372.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                    service.cache.setItemStatus(uri, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev137436.app254372.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                    service.cache.setItemStatus(uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
                    // When the downloader's message is non-empty, broadcastErrorFile sends it in
                    // the FILE extra of the error broadcast; otherwise FILE is sent empty.
                    if (errorMessage != null && errorMessage.length() > 0)
                        service.broadcastErrorFile(errorMessage);
                    else
                        service.broadcastError();
                }
            }
        }
    }
