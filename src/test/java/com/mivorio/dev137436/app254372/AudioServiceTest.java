package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.mivorio.dev137436.app254372.stub.StandInStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioService bound as a screen binds it and driven by its actions. ShadowMediaPlayer plays the
 * part of the device's decoder: each track's media info (1 s long, 10 ms to prepare) is the
 * host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String P = "com.mivorio.dev137436.app254372.";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInStation station;
    private String wav;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        station = new StandInStation();
        wav = station.url("/silence.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(1000, 10));
        service = bind(AudioService.class, "remote", wav, wav, wav);
    }

    @After
    public void tearDown() throws Exception {
        station.close();
    }

    private AudioService bind(Class<? extends AudioService> type, String trackType, String... uris) {
        Intent start = new Intent(P + "audio.action.START", null, app, type).putExtra(P + "extra.PLAYER_TYPE", 3);
        AudioService bound = (AudioService) ((ServiceBinder) Robolectric.buildService(type, start).create().get()
                .onBind(start)).getService();
        String[] titles = {"One", "Two", "Three"};
        String[] types = new String[uris.length];
        Arrays.fill(types, trackType);
        bound.setPlaylist(new PlaylistBuilder(app).setPath("AudioServiceTest")
                .addTracks(uris, titles, titles, types).build());
        bound.updatePlaylist();
        return bound;
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (trackIndex >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        service.onStartCommand(intent, 0, 1);
        idle(20);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The given extra of each broadcast of the action so far. */
    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                values.add(String.valueOf(intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    @Test
    public void playsTrackOfPlaylist() {
        send(service.getPlayAction(), 1);
        assertEquals("[Preparing, Playing]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying() && service.isStreaming());
    }

    @Test
    public void pausesResumesAndStops() {
        send(service.getPlayAction(), 0);
        idle(300);
        send(service.getPauseAction(), -1);
        int position = service.getPosition();
        assertTrue(position >= 300);
        idle(300);
        assertEquals(position, service.getPosition());
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), -1);
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals(-1, service.getPosition());
        assertEquals(false, service.hasCurrentTrack());
    }

    @Test
    public void skipsAndRewinds() {
        send(service.getPlayAction(), 0);
        send(service.getSkipAction(), -1);
        assertEquals("Two", service.getCurrentItem().getTitle());
        send(service.getRewindAction(), -1);
        assertEquals("One", service.getCurrentItem().getTitle());
        assertEquals("[One, Two, One]", sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").toString());
        assertTrue(service.isPlaying());
    }

    @Test
    public void trackEndMovesOnByRepeatMode() {
        // The last track ends: OFF stops, ONE_TRACK plays it again, ALL_TRACKS goes back to the first.
        String[] expected = {"-1 Stopped", "2 Playing", "0 Playing"};
        for (RepeatMode mode : RepeatMode.values()) {
            service.stop();
            service.setRepeatMode(mode);
            send(service.getPlayAction(), 2);
            idle(1050);
            assertEquals(expected[mode.ordinal()], service.getPlaylist().getCurrentIndex() + " " + service.getState());
        }
    }

    @Test
    public void liveStreamTitleFromStandInStation() throws Exception {
        String stream = station.url("/stream");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 10));
        service = bind(AudioService.class, "stream", stream);
        send(service.getPlayAction(), 0);
        String text = "One: " + StandInStation.SONG;
        for (int i = 0; i < 100 && !text.equals(service.getNowPlayingText()); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").contains(text));
        service.stop();
    }

    @Test
    public void soundboardRestartsSoundOnRepeatedPlay() {
        service = bind(SoundboardService.class, "remote", wav);
        send(service.getPlayAction(), 0);
        idle(500);
        assertTrue(service.getPosition() >= 500);
        send(service.getPlayAction(), 0);
        assertTrue(service.getPosition() < 100);
        assertEquals("[Preparing, Playing]", sent("STATE_CHANGED", "STATE").toString());
    }

    @Test
    public void playerErrorIsBroadcast() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
        info.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), info);
        send(service.getPlayAction(), 0);
        idle(300);
        assertEquals("[Preparing, Playing, Stopped]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals("[Could not play One]", sent("ERROR", "ERROR_MESSAGE").toString());
    }
}
