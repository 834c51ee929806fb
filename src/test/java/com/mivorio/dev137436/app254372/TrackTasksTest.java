/*
 * Exercises three background jobs against Robolectric's fakes: SetRingtoneService copying an asset
 * track and setting it as the ringtone, AssetLoadTask reading tags from an asset, and
 * PodcastLoadTask reading a station's status from StandInStation over loopback HTTP. The async
 * tests make the AsyncTask executor run work inline on execute. Idling the main looper then
 * delivers the result to the callback.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.InputStream;

import com.mivorio.dev137436.app254372.stub.StandInStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ringtoneSetFromAssetTrack() throws Exception {
        AudioItem item = new AudioItem("silence.wav", "Silence", "", TrackType.ASSET);
        // The extras name the track, the asset folder it lives in and ringtone type 1, each under
        // the service's full extra key.
        ServiceRunner.run(new Intent(app, SetRingtoneService.class)
                .putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", "Radio29083/radio_playlist_254372_137436_29083")
                .putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", 1));

        // The ringtone-set broadcast must be the first broadcast the app sent in this test.
        assertEquals("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The ringtone setting holds a content URI. Reading back as many bytes as the asset file
        // holds shows the service copied the whole track.
        Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (InputStream copy = app.getContentResolver().openInputStream(ringtone);
                AssetFileDescriptor asset = app.getAssets().openFd("Radio29083/radio_playlist_254372_137436_29083/silence.wav")) {
            assertEquals(asset.getLength(), copy.available());
        }
    }

    @Test
    public void trackInfoReadForAssetTrack() throws Exception {
        AssetFileDescriptor asset = app.getAssets().openFd("Radio29083/radio_playlist_254372_137436_29083/silence.wav");
        // The shadow retriever looks metadata up by data source, so this source must match the one
        // the task builds from the same descriptor, offset and length; otherwise artist and year
        // come back empty.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // A one-element array lets the lambda store the result, since locals a lambda captures
        // must be effectively final.
        TrackInfo[] read = new TrackInfo[1];
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new AssetLoadTask(info -> read[0] = info).execute(asset);
        shadowOf(Looper.getMainLooper()).idle();

        // The album-artist tag is expected back as the artist.
        assertEquals("Band", read[0].getArtist());
        assertEquals("1999", read[0].getYear());
    }

    @Test
    public void stationStatusReadForLiveStream() throws Exception {
        StandInStation station = new StandInStation();
        StreamInfo2[] read = new StreamInfo2[1];
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new PodcastLoadTask(info -> read[0] = info).execute(station.url("/stream"));
        shadowOf(Looper.getMainLooper()).idle();
        // The station is closed only after idling, once the task has made all its requests.
        station.close();

        // The task is given only /stream, yet these values match the /7.html line
        // "1,1,1,32,1,128,song": status is the second field, max listeners the fourth and bitrate
        // the sixth. So the task must fetch that status page from the same host.
        assertEquals(1, read[0].getStatus());
        assertEquals(32, read[0].getMaxListeners());
        assertEquals(128, read[0].getBitrate());
        assertEquals(StandInStation.SONG, read[0].getSongTitle());
    }
}
