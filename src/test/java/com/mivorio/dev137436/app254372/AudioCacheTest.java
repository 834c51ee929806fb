/*
 * Robolectric tests for AudioCacheService: saving and reloading its state, downloading a file from
 * a local StandInStation, a download that fails, and one that is cancelled. Worker services that
 * the cache starts are run by hand through ServiceRunner, so each test decides when the loader,
 * saver or downloader runs. Status changes are checked through the STATUS_CHANGE broadcasts the
 * application recorded, which statuses() collects in the order they were sent.
 */
package com.mivorio.dev137436.app254372;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mivorio.dev137436.app254372.stub.StandInStation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Loopback URL used only as a cache key; no test here lets a download of it run.
     */
    private static final String TRACK = "http://127.0.0.1/track.mp3";

    @Test
    public void cacheStateSavedAndLoadedBack() throws Exception {
        // The service is created but not started, so loading and saving go through queued services
        // that the test runs itself.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService cache = controller.get();
        // The file name is the key under which state is saved; the second service loads the same
        // name so it can see the first service's items.
        cache.queueLoad("Radio29083_cache.dat");
        ServiceRunner.runNextStartedService(); // AudioCacheLoader: nothing saved yet
        cache.setItemPath(TRACK, "/cache/track.mp3");
        cache.setItemDownloaded(TRACK, true);
        cache.setItemStatus(TRACK, CacheState.DOWNLOADED);
        // Destroying the service queues the saver, and its state reaches disk only when that
        // queued service runs.
        controller.destroy();
        ServiceRunner.runNextStartedService(); // AudioCacheSaver

        // A fresh service instance, so anything found below must have come from the saved file and
        // not from memory.
        cache = Robolectric.setupService(AudioCacheService.class);
        cache.queueLoad("Radio29083_cache.dat");
        ServiceRunner.runNextStartedService();
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
        assertTrue(cache.isCached(TRACK));
        assertEquals("/cache/track.mp3", cache.getFilePath(TRACK));
    }

    @Test
    public void trackDownloadedIntoCacheAndDeletedAgain() throws Exception {
        // The download tests run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInStation station = new StandInStation();
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        String track = station.url("/silence.wav");
        // The test expects true here; the file itself appears only after the queued FileDownloader
        // runs.
        assertTrue(cache.download(track, false, false));
        ServiceRunner.runNextStartedService(); // FileDownloader
        station.close();
        File file = new File(cache.getFilePath(track));
        // Broadcasts are recorded in order, so this list is the whole state path of this one
        // download.
        assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        // 8044 bytes is the length of what the station serves at /silence.wav, so the whole body
        // reached the file.
        assertEquals(8044, file.length());

        // Deletion runs through an AsyncTask; running it on the calling thread and then idling the
        // main looper makes its result visible before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(cache.deleteItem(track));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(cache.isCached(track));
        // After deletion the item goes back to READY.
        assertEquals(CacheState.READY, cache.getStatus(track));
    }

    @Test
    public void downloadOfMissingTrackEndsInError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInStation station = new StandInStation();
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        // A path the station has no file for, so the download ends in ERROR.
        String track = station.url("/missing.mp3");
        cache.download(track, false, false);
        ServiceRunner.runNextStartedService();
        station.close();
        assertEquals(asList("QUEUED", "DOWNLOADING", "ERROR"), statuses());
        // No file is left at the path the download would have written.
        assertFalse(new File(cache.getFilePath(track)).exists());
    }

    @Test
    public void cancelledDownloadIsNoDownloadError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        cache.download(TRACK, false, false);
        // The download's service is taken off the started list without running, so it stays as if
        // still under way.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the download, under way
        // The status is set by hand to what a running download reports.
        cache.setItemStatus(TRACK, CacheState.DOWNLOADING);
        cache.cancelDownload(TRACK);
        // The next started service is the cancel request, queued behind the download that was
        // never run.
        ServiceRunner.runNextStartedService(); // FileDownloader: the cancel, queued behind the download
        // Cancelling must not show up as a failure, so no ERROR broadcast may follow.
        assertFalse(statuses().contains("ERROR"));
    }

    private static List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Keeps only STATUS_CHANGE broadcasts and reads the status name from each, in the order
        // they were sent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (intent.getAction().equals("com.mivorio.dev137436.app254372.AudioCache.broadcast.STATUS_CHANGE"))
                statuses.add(intent.getStringExtra("com.mivorio.dev137436.app254372.extra.STATUS"));
        return statuses;
    }
}
