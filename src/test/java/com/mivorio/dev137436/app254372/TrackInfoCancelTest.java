/*
 * Checks that cancelling the track-info dialog on Radio29090 leaves no pending lookup and clears
 * showingTrackInfo, even when the lookup's work runs only after the cancel.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoCancelTest {

    @Test
    public void backOnGettingTrackInfoCancelsTheLookup() {
        // Unbound services: the lookup needs neither.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class));
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class));
        Radio29090 screen = Robolectric.buildActivity(Radio29090.class).setup().get();
        // A one-track asset playlist is set directly on the field, so the context action has a
        // track to look up.
        screen.currentPlaylist = new Playlist("Radio29090/radio_playlist_254372_137436_29090", Radio29090.class.getName(),
                Arrays.asList(new AudioItem("silence.wav", "Silence", "", TrackType.ASSET)));
        List<Runnable> lookups = new ArrayList<>();
        // The executor only collects the async-task work and does not run it, so the test can
        // cancel the dialog before any lookup runs.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);

        // Order matters: cancel, then idle, then run the collected lookups, then idle again to
        // deliver what they post back. A result that arrives after the cancel must not leave
        // pendingTask set or turn track info back on.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        lookups.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();

        assertNull(screen.pendingTask);
        assertFalse(screen.showingTrackInfo);
    }
}
