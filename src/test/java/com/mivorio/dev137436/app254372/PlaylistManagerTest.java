/*
 * Tests Radio29083_PlaylistManager by calling onHandleIntent directly and reading the broadcasts
 * it sends back through Robolectric's application shadow. Intents are built from the ACTION and
 * EXTRA prefixes plus a verb or key. Every test uses the same file name, so save and load meet in
 * one file. The Manager subclass answers getStringArray from the arrays field that expand() fills,
 * so EXPAND reads track lists pointing at the StandInStation server that each test opens and
 * closes.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import com.mivorio.dev137436.app254372.stub.StandInStation;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String P = "com.mivorio.dev137436.app254372.";
    /**
     * Actions are the owner screen name, then PlaylistManager.action., then a verb such as LOAD,
     * SAVE, EXPAND or CANCEL.
     */
    private static final String ACTION = P + "Radio29083.PlaylistManager.action.";
    /**
     * Extras use a prefix without the screen name, unlike the actions.
     */
    private static final String EXTRA = P + "PlaylistManager.extra.";
    private static final String FILE = "Radio29083_playlist.json";

    private StandInStation station;
    /**
     * Rows indexed by resource id: 0 files, 1 titles, 2 descriptions, 3 track types; Manager hands
     * them out in place of real resource arrays.
     */
    private String[][] arrays;

    /** The screen's resource arrays, here pointing at the stand-in station. */
    public static class Manager extends Radio29083_PlaylistManager {
        /**
         * Set by manager() right after creation; getResources must not be reached before that, or
         * test is null.
         */
        PlaylistManagerTest test;

        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            // A new Resources over the same assets, metrics and configuration with only
            // getStringArray replaced, so ids here are plain indexes into arrays.
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return test.arrays[id];
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        station = new StandInStation();
    }

    @After
    public void tearDown() throws Exception {
        station.close();
    }

    private Manager manager() {
        // create() runs onCreate only; onHandleIntent is then called by hand on the test thread.
        Manager m = Robolectric.buildService(Manager.class).create().get();
        m.test = this;
        return m;
    }

    /**
     * last counts from the end: broadcast(1) is the latest broadcast and broadcast(2) the one
     * before it.
     */
    private Intent broadcast(int last) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - last);
    }

    private static String action(Intent broadcast) {
        // Keeps the text after the final dot, so an action ending in .PLAYLIST_SAVED gives
        // PLAYLIST_SAVED.
        return broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
    }

    private Intent load(long maxAge) {
        // MAX_AGE_MILLISECS bounds how old the saved file may be; the tests use one day, 10 ms,
        // and 0 for no bound.
        Intent load = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        // A fresh manager per call, so nothing carries over in memory between save and load; only
        // the file does.
        manager().onHandleIntent(load);
        return broadcast(1);
    }

    private Intent expand(String... files) {
        // The same URLs serve as files, titles and descriptions; every track type is playlist, so
        // every entry counts as expandable.
        arrays = new String[][] {files, files, files, new String[files.length]};
        java.util.Arrays.fill(arrays[3], "playlist");
        // AUTOMATIC expand mode with Radio29083 as owner; the manager replaces this list by the
        // tracks found in the remote playlists.
        Playlist screenList = new PlaylistBuilder(RuntimeEnvironment.getApplication()).setPath("Radio29083/list")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClassName(P + "Radio29083").build();
        // Resource ids 0 to 3 index the arrays above through Manager.getStringArray;
        // SAVE_AFTER_EXPANDING adds a PLAYLIST_SAVED broadcast after PLAYLIST_EXPANDED.
        return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "PLAYLIST", screenList)
                .putExtra(EXTRA + "FILES_RES_ID", 0).putExtra(EXTRA + "TITLES_RES_ID", 1)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 2).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 3)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Playlist savedList() {
        // Two tracks, an asset and the station's live stream, with matching titles, descriptions
        // and types.
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setPath("Radio29083/list")
                .addTracks(new String[] {"a.mp3", station.url("/stream")}, new String[] {"A", "S"},
                        new String[] {"", "live"}, new String[] {"asset", "stream"}).build();
    }

    @Test
    public void loadOfNoSavedPlaylistIsNotLoaded() {
        Intent sent = load(86400000L);
        assertEquals("PLAYLIST_NOT_LOADED", action(sent));
        assertEquals("NOT_FOUND", sent.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void saveThenLoadGivesTheSameTracks() {
        Playlist saved = savedList();
        // The current index 1 must survive the round trip through the file.
        saved.setCurrentIndex(1);
        manager().onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "PLAYLIST", saved).putExtra(EXTRA + "FILENAME", FILE));
        assertEquals("PLAYLIST_SAVED", action(broadcast(1)));

        Playlist loaded = load(86400000L).getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(loaded.matches(saved));
        assertEquals(2, loaded.size());
        assertTrue(AudioItem.isSameTrack(saved.getItem(1), loaded.getItem(1)));
        assertEquals(1, loaded.getCurrentIndex());
        // A status can also be read without a manager; a list that was just saved reads FRESH.
        assertEquals(PlaylistStatus.FRESH, Radio29083_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedPlaylistOlderThanMaxAgeIsStale() throws Exception {
        manager().onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "PLAYLIST", savedList()).putExtra(EXTRA + "FILENAME", FILE));
        // Sleeping past the 10 ms bound makes the same file stale, while a maximum age of 0 turns
        // the age check off.
        Thread.sleep(20);
        assertEquals("STALE", load(10).getStringExtra(EXTRA + "STATUS"));
        // No maximum age: any saved copy is loaded.
        assertEquals("PLAYLIST_LOADED", action(load(0)));
    }

    @Test
    public void expandReplacesRemotePlaylistByItsStreamsAndSaves() {
        Manager m = manager();
        Intent expand = expand(station.url("/list.pls"));
        // Rows 3 and 0 are the types and files arrays, and an entry typed playlist makes the list
        // expandable.
        assertTrue(Playlist.isExpandable(m, 3, 0));
        m.onHandleIntent(expand);
        assertEquals("PLAYLIST_SAVED", action(broadcast(1)));
        // The expanded list is broadcast first and the save result after it, so the list sits
        // second from the end.
        assertEquals("PLAYLIST_EXPANDED", action(broadcast(2)));
        Playlist expanded = broadcast(2).getParcelableExtra(EXTRA + "PLAYLIST");
        assertEquals("Radio29083/list", expanded.getFolder());
        assertEquals(2, expanded.size());
        // The one remote playlist yields two entries, a stream and a silence file, and the
        // original list's folder is kept.
        assertEquals(station.url("/silence.wav"), expanded.getUriAt(1));
        assertTrue(expanded.getItem(0).getStreamType().isLiveStream());
    }

    @Test
    public void everyPlaylistFormatParses() {
        String[] lists = {station.url("/list.m3u"), station.url("/list.pls"), station.url("/list.asx"), station.url("/list.xspf")};
        // Mixed case checks that the track type is matched without regard to case.
        String[] types = {"playlist", "PLAYLIST", "Playlist", "playlist"};
        Playlist p = new PlaylistBuilder("id", "Screen").addTracks(lists, lists, lists, types).build();
        // Four playlists of two entries each build into eight tracks, in the order of the lists.
        assertEquals(8, p.size());
        for (int i = 0; i < 8; i += 2) {
            assertEquals(station.url("/stream"), p.getUriAt(i));
            assertEquals("Stand-in Stream", p.getItem(i).getTitle());
            assertEquals(station.url("/silence.wav"), p.getUriAt(i + 1));
            assertEquals("Stand-in Silence", p.getItem(i + 1).getTitle());
        }
    }

    @Test
    public void cancelStopsAnExpansion() throws Exception {
        final Manager m = manager();
        final Intent expand = expand(station.url("/slow.pls"));
        // The expansion runs on its own thread because it blocks on the slow response; the cancel
        // comes from the test thread.
        Thread worker = new Thread(() -> m.onHandleIntent(expand));
        worker.start();
        // Waits up to 5 seconds (500 x 10 ms) for the station to see the request, so the cancel
        // lands during the download and not before it.
        for (int i = 0; i < 500 && !station.requests.contains("/slow.pls"); i++) {
            Thread.sleep(10);
        }
        // CANCEL goes through onStartCommand, not the work queue, so it reaches the manager while
        // onHandleIntent is still busy.
        m.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        // If the cancel did not stop the download, the worker would still be blocked after five
        // seconds and isAlive would be true.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals("ERROR", action(broadcast(1)));
        assertEquals("CANCELLED_EXPANDING", broadcast(1).getStringExtra(EXTRA + "STATUS"));
    }
}
