package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private static final String TRACK = "http://127.0.0.1/track.mp3";

    @Test
    public void cacheStateSavedAndLoadedBack() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService cache = controller.get();
        cache.queueLoad("Radio29083_cache.dat");
        ServiceRunner.runNextStartedService(); // AudioCacheLoader: nothing saved yet
        cache.setItemPath(TRACK, "/cache/track.mp3");
        cache.setItemDownloaded(TRACK, true);
        cache.setItemStatus(TRACK, CacheState.DOWNLOADED);
        controller.destroy();
        ServiceRunner.runNextStartedService(); // AudioCacheSaver

        cache = Robolectric.setupService(AudioCacheService.class);
        cache.queueLoad("Radio29083_cache.dat");
        ServiceRunner.runNextStartedService();
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
        assertTrue(cache.isCached(TRACK));
        assertEquals("/cache/track.mp3", cache.getFilePath(TRACK));
    }
}
