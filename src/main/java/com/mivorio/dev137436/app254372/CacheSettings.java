/*
 * Reads the external storage state afresh on each call, with nothing cached, so answers follow
 * mounts and unmounts at once.
 */
package com.mivorio.dev137436.app254372;

import android.os.Environment;

/**
 * The cache folder is on external storage: cached files count while it is readable, and queued
 * tracks are downloaded while it is writable.
 */
final class CacheSettings {
    private CacheSettings() {
    }

    static boolean isCacheEnabled() {
        String state = Environment.getExternalStorageState();
        // A read-only mount passes here but fails isAutoDownloadEnabled.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean isAutoDownloadEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
