/*
 * Checks how Playlist moves its current index under each PlaybackOrder and RepeatMode, with
 * AdvanceMode separating an automatic advance from a manual one. playlist() builds n asset tracks
 * and sets the order and repeat mode. The single test then walks through index changes and asserts
 * the index after each move, where -1 means no current track.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlist(int size, PlaybackOrder order, RepeatMode repeat) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("t" + i + ".mp3", "T" + i, "", TrackType.ASSET));
        }
        Playlist p = new Playlist("id", "Screen", items);
        p.setPlaybackOrder(order);
        p.setRepeatMode(repeat);
        return p;
    }

    @Test
    public void movesHonourRepeatModeAndOrder() {
        Playlist p = playlist(3, PlaybackOrder.SEQUENTIAL, RepeatMode.OFF);
        // Three automatic moves on three tracks end on the last index, 2.
        p.moveToNext(AdvanceMode.AUTOMATIC);
        p.moveToNext(AdvanceMode.AUTOMATIC);
        p.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(2, p.getCurrentIndex());
        // A manual next past the end with repeat OFF leaves no current track (-1), and previous
        // from -1 goes back to the last track, 2.
        p.moveToNext(AdvanceMode.MANUAL);
        assertEquals(-1, p.getCurrentIndex());
        p.moveToPrevious();
        assertEquals(2, p.getCurrentIndex());

        // At index 0 with repeat OFF, previous stays at 0; under ALL_TRACKS it wraps to 2, and
        // next wraps back to 0.
        p.setCurrentIndex(0);
        p.moveToPrevious();
        assertEquals(0, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.moveToPrevious();
        assertEquals(2, p.getCurrentIndex());
        p.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK repeats only on an automatic advance; a manual next still moves on, from 0 to
        // 1.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());
        p.moveToNext(AdvanceMode.MANUAL);
        assertEquals(1, p.getCurrentIndex());

        // Shuffle plays every track once from the current one, then ends (OFF) or goes on (ALL).
        for (RepeatMode repeat : new RepeatMode[] {RepeatMode.OFF, RepeatMode.ALL_TRACKS}) {
            // Starting at 3 of 5, four automatic moves must visit the other four indexes once
            // each, so seen reaches 5.
            p = playlist(5, PlaybackOrder.SHUFFLE, repeat);
            p.setCurrentIndex(3);
            Set<Integer> seen = new HashSet<Integer>();
            seen.add(3);
            for (int i = 0; i < 4; i++) {
                p.moveToNext(AdvanceMode.AUTOMATIC);
                seen.add(p.getCurrentIndex());
            }
            assertEquals(5, seen.size());
            int last = p.getCurrentIndex();
            // Previous followed by a manual next returns to the same track, so the shuffled order
            // is kept and not drawn again.
            p.moveToPrevious();
            p.moveToNext(AdvanceMode.MANUAL);
            assertEquals(last, p.getCurrentIndex());
            // A fifth automatic move has nothing left: -1 under OFF, a valid index under
            // ALL_TRACKS.
            p.moveToNext(AdvanceMode.AUTOMATIC);
            assertEquals(repeat == RepeatMode.OFF, p.getCurrentIndex() == -1);
        }

        p = playlist(4, PlaybackOrder.RANDOM, RepeatMode.OFF);
        // RANDOM with repeat OFF never ends: twenty moves on four tracks always land on a valid
        // index.
        for (int i = 0; i < 20; i++) {
            p.moveToNext(AdvanceMode.AUTOMATIC);
            assertEquals(true, p.isValidIndex(p.getCurrentIndex()));
        }
    }
}
