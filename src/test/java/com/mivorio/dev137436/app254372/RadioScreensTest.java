/*
 * Opens every radio screen from DashboardActivity and drives it as a user would. AudioService and
 * AudioCacheService are built once per test and handed to bindService through Robolectric's
 * shadow. openFromLauncher points all HTTP traffic at StandInStation, registers media info for
 * each source the player may open, then starts the screen from the launcher's list click.
 * Robolectric only records started services, so every action helper ends with runStartedServices,
 * which passes commands to the two services and runs the rest through ServiceRunner.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev137436.app254372.stub.StandInStation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Every radio screen as the launcher opens it, driven through its views, menus, context menu and
 * the broadcasts of the services it binds. The screens share their layouts and ids; a screen
 * joins by a line in screens().
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreensTest {

    /**
     * Each class must be an entry of R.array.activity_classes and have an assets folder named
     * after it.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {Radio29082.class},
            {Radio29083.class},
            {Radio29084.class},
            {Radio29086.class},
            {Radio29087.class},
            {Radio29088.class},
            {Radio29089.class},
            {Radio29090.class},
            {Radio29091.class},
            {Radio29092.class},
            {Radio29094.class},
            {Radio29095.class},
            {Radio29096.class},
            {Radio29097.class},
            {Radio29098.class},
        });
    }

    private final Class<? extends Activity> screenClass;
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInStation station;
    private ProxySelector proxies;
    /**
     * Built in openFromLauncher and returned to bindService; their commands are delivered by hand
     * in runStartedServices.
     */
    private AudioService audio;
    private AudioCacheService cache;
    private ActivityController<? extends Activity> controller;
    /**
     * Every listed screen is a ListActivity, and option() and several tests further cast it to
     * SherlockListActivity.
     */
    private ListActivity screen;

    public RadioScreensTest(Class<? extends Activity> screenClass) {
        this.screenClass = screenClass;
    }

    @Before
    public void openFromLauncher() throws Exception {
        station = new StandInStation();
        final URI at = URI.create(station.url("/"));
        // Kept so closeStation can restore the JVM-wide default, which would otherwise leak into
        // later tests.
        proxies = ProxySelector.getDefault();
        // The host's setting: the tracks' placeholder URLs reach the stand-in station on this machine.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(at.getHost(), at.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Reports external storage as mounted for any code that checks the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread, so their results exist before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // These intents must match the ones the app binds with (action START for AudioService, a
        // bare component for AudioCacheService), or the binding gets no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));

        // Assets folder per screen: Radio29083 gives
        // Radio29083/radio_playlist_254372_137436_29083, since substring(5) drops the leading
        // Radio.
        String folder = screenClass.getSimpleName() + "/radio_playlist_254372_137436_" + screenClass.getSimpleName().substring(5);
        // Each open of an asset gives a new descriptor: the player knows an asset by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor asset = app.getAssets().openFd(folder + "/silence.wav");
        // The asset is registered by its descriptor and offset, the way the player opens it, and
        // then closed.
        addMedia(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()));
        asset.close();
        // The remote tracks, both the plain localhost URLs and the station's own stream URL, each
        // get media info so preparing them succeeds.
        for (String url : new String[] {"http://localhost/silence.wav", "http://localhost/stream", station.url("/stream")}) {
            addMedia(DataSource.toDataSource(url));
        }

        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String[] classes = launcher.getResources().getStringArray(R.array.activity_classes);
        // Clicking the launcher row at the screen's position records a start intent, which is then
        // used to build the screen.
        shadowOf(launcher.getListView()).performItemClick(Arrays.asList(classes).indexOf(screenClass.getSimpleName()));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(screenClass, started).setup();
        screen = (ListActivity) controller.get();
        // Anything the screen started while opening is run before the first test step.
        runStartedServices();
    }

    @After
    public void closeStation() throws Exception {
        ProxySelector.setDefault(proxies);
        station.close();
    }

    private static void addMedia(DataSource source) {
        // MediaInfo(1000, 0): each source lasts 1000 ms and prepares with no delay, so a track
        // ends once the looper passes one second.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The host's part: runs what the app started (its IntentServices, the bound services' commands). */
    private void runStartedServices() throws Exception {
        // Loops until the started-service queue is empty; services run here may start more, and
        // the same loop picks those up.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // No action, or an action ending in .action.START, marks a bind intent; those are
            // skipped because the service is already bound.
            boolean bind = intent.getAction() == null || intent.getAction().endsWith(".action.START");
            if (name.equals(AudioService.class.getName())) {
                // Robolectric lists the intents of bindService with the started ones.
                if (!bind) {
                    audio.onStartCommand(intent, 0, 1);
                }
            } else if (name.equals(AudioCacheService.class.getName())) {
                if (!bind) {
                    cache.onStartCommand(intent, 0, 1);
                }
            } else {
                // Any other service is run synchronously as an IntentService.
                ServiceRunner.run(intent);
            }
            // Idling after each service delivers its broadcasts and posted UI updates before the
            // next one runs.
            ShadowLooper.idleMainLooper();
        }
    }

    private void tapTrack(int position) throws Exception {
        ListView list = screen.getListView();
        shadowOf(list).performItemClick(position);
        runStartedServices();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        runStartedServices();
    }

    private void option(int id) throws Exception {
        ((SherlockListActivity) screen).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        runStartedServices();
    }

    /** Opens the list's context menu on a row and picks the item titled title. */
    private void contextItem(int position, int title) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The menu info carries the row position as both position and id, with a null target view.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            // Matches on the resolved title string, so nothing is selected if no item has exactly
            // that title.
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
                screen.onContextItemSelected(menu.getItem(i));
            }
        }
        runStartedServices();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }

    private boolean playing() {
        // Playing means the pause button is shown and the play button is gone; any other mix
        // counts as not playing.
        return screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.play).getVisibility() == View.GONE;
    }

    @Test
    public void listShowsItsTracks() {
        ListView list = screen.getListView();
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles[i] = ((TextView) row.findViewById(R.id.playlist_row_title)).getText().toString();
        }
        // Every screen lists the same five titles in this order.
        assertEquals(Arrays.asList("Silence", "Remote Silence", "Live Stream", "Stand-in Stream", "Stand-in Silence"), Arrays.asList(titles));
    }

    @Test
    public void tappingTrackPlaysIt() throws Exception {
        tapTrack(2);
        // The title view shows the service's now-playing text unchanged.
        assertEquals(audio.getNowPlayingText(), title());
        assertTrue(title().contains("Live Stream"));
        assertTrue(playing());
        assertEquals(PlaybackState.Playing, audio.getState());
    }

    @Test
    public void pauseStopNextAndPrevious() throws Exception {
        tapTrack(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());
        assertFalse(playing());
        click(R.id.play);
        assertTrue(playing());
        // Next from Silence (row 0) goes to Remote Silence (row 1) and keeps playing; prev goes
        // back to row 0.
        click(R.id.next);
        assertEquals("Remote Silence", title());
        assertTrue(playing());
        click(R.id.prev);
        assertEquals("Silence", title());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
        assertFalse(playing());
    }

    @Test
    public void repeatAndShuffleFromOptionsMenu() throws Exception {
        tapTrack(0);
        option(R.id.repeat_mode_single);
        // The track ends and plays again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        runStartedServices();
        assertEquals("Silence", title());
        assertTrue(playing());
        option(R.id.shuffle_mode_on);
        assertEquals(PlaybackOrder.SHUFFLE, audio.getPlaybackOrder());
        option(R.id.shuffle_mode_off);
        assertEquals(PlaybackOrder.SEQUENTIAL, audio.getPlaybackOrder());
    }

    @Test
    public void shuffleAndRepeatBoxesCycle() throws Exception {
        tapTrack(0);
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackOrder.SHUFFLE, audio.getPlaybackOrder());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackOrder.SEQUENTIAL, audio.getPlaybackOrder());
        // OFF -> ONE_TRACK -> ALL_TRACKS -> OFF
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        for (int i = 0; i < toasts.length; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Relies on RepeatMode declaring OFF, ONE_TRACK, ALL_TRACKS in that order, so (i + 1)
            // % 3 steps through ONE_TRACK, ALL_TRACKS, OFF.
            assertEquals(RepeatMode.values()[(i + 1) % 3], audio.getPlaylist().getRepeatMode());
        }
    }

    @Test
    public void gotoCurrentTrackSelectsPlayingRow() throws Exception {
        // Before any track plays, the option only shows the no_current_track toast.
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        tapTrack(1);
        ShadowToast.reset();
        // Selecting another row first shows that the option moves the selection back to the
        // playing row 1, with no toast.
        screen.getListView().setSelection(4);
        option(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void stopFromOptionsMenu() throws Exception {
        tapTrack(0);
        SherlockListActivity sherlock = (SherlockListActivity) screen;
        // Unlike option(), this inflates the real options menu, so the stop item must exist in it.
        MenuBuilder menu = new MenuBuilder(screen);
        sherlock.onCreateOptionsMenu(menu);
        sherlock.onOptionsItemSelected(menu.findItem(R.id.stop));
        runStartedServices();
        assertEquals(PlaybackState.Stopped, audio.getState());
        assertFalse(playing());
    }

    @Test
    public void trackInfoOfAssetTrack() throws Exception {
        // Row 0 is the asset track; the dialog shows its title and description.
        contextItem(0, R.string.audio_context_menu_track_info);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Silence", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A moment of silence", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void cancelBeforeExpandReportsOnlyTheCancel() throws Exception {
        ((SherlockListActivity) screen).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        Intent expand = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(expand.getComponent().getClassName()).asSubclass(Service.class);
        Service manager = Robolectric.buildService(type, expand).create().get();
        // The cancel reaches the service before the recorded EXPAND is handled.
        manager.onStartCommand(new Intent("com.mivorio.dev137436.app254372." + screenClass.getSimpleName() + ".PlaylistManager.action.CANCEL"), 0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Counting starts here, so only the broadcasts sent by onHandleIntent are checked.
        int before = sent.size();
        Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, expand);
        // Exactly one broadcast, the ERROR with CANCELLED_EXPANDING status, with no expanded or
        // saved list.
        assertEquals(1, sent.size() - before);
        assertTrue(sent.get(before).getAction().endsWith(".ERROR"));
        assertEquals("CANCELLED_EXPANDING", sent.get(before).getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS"));
    }

    @Test
    public void shareSendsNowPlayingText() throws Exception {
        tapTrack(0);
        option(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share text is "Listening to" followed by the playing track's title.
        assertEquals("Listening to Silence", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void liveStreamRefusedAsRingtone() throws Exception {
        // Ringtones are switched off in the screens; the test switches them on.
        for (Field field : screenClass.getDeclaredFields()) {
            if (field.getType() == boolean.class && field.getName().toLowerCase().contains("ringtone")) {
                field.setAccessible(true);
                field.setBoolean(screen, true);
            }
        }
        // Row 2 is the live stream, which the ringtone item refuses with a toast.
        contextItem(2, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream can't be set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackKeptOfflineThroughCache() throws Exception {
        // The download item (group 12) of the list's context menu.
        RoboMenuItem download = new RoboMenuItem(1);
        download.setGroupId(12);
        screen.onContextItemSelected(download);
        runStartedServices();
        String uri = "http://localhost/silence.wav";
        // The cache service, run by runStartedServices, stores the remote silence file, and the
        // stored file must have the full expected length.
        assertTrue(cache.isCached(uri));
        assertEquals(8044, new File(cache.getFilePath(uri)).length());
    }

    @Test
    public void backWhileAnotherScreenPlaysKeepsBothLists() throws Exception {
        // Pausing and stopping leaves this screen alive in the background while another screen
        // starts playing.
        controller.pause().stop();
        // Picks the first listed screen, or the second when this test runs for the first, so the
        // other screen always differs from this one.
        Class<?> other = (Class<?>) screens().get(screenClass == screens().get(0)[0] ? 1 : 0)[0];
        ListActivity playing = (ListActivity) Robolectric.buildActivity(other.asSubclass(Activity.class)).setup().get();
        runStartedServices();
        // Row 2 on the other screen starts its live stream, making that screen's playlist the one
        // the service holds.
        shadowOf(playing.getListView()).performItemClick(2);
        runStartedServices();
        controller.restart().start().resume();
        runStartedServices();
        // Coming back must not take the playlist over: the service keeps the other screen's list,
        // and this screen shows as not playing.
        assertEquals(other.getName(), audio.getPlaylist().getActivityClassName());
        assertFalse(playing());
    }
}
