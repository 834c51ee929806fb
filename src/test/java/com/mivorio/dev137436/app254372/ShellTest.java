/*
 * Drives the app's screens under Robolectric, with no device: the launcher list and its click
 * navigation, a web screen's loading, back key and refresh, another web screen's action-bar list
 * navigation, and the about dialog. Each test builds a fresh activity with setup(), which runs
 * create, start and resume. Shadows then record the started intents, web view calls and dialogs,
 * and the test checks those records.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void launcherListsScreensAndOpensTappedOne() {
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = launcher.getListView();
        String[] titles = launcher.getResources().getStringArray(R.array.activity_titles);
        // The adapter must yield exactly one row per entry of activity_titles, so a screen added
        // to the list without a title there fails this check.
        assertEquals(titles.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(titles[1], ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());

        // Clicking row 1 must start Html12250, so index 1 has to name both the second title and
        // that screen; reordering one without the other breaks this.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Html12250.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void htmlScreenLoadsFollowsLinkGoesBackAndRefreshes() {
        Html12249 screen = Robolectric.buildActivity(Html12249.class).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        // The start page is read from the app's assets, in a folder named after the activity.
        assertEquals("file:///android_asset/Html12249/index.html", shadow.getLastLoadedUrl());

        // The engine's part: the start page and the followed link join the history.
        shadow.pushEntryToHistory("file:///android_asset/Html12249/index.html");
        // The client's callbacks are called by the test itself: onPageStarted must set
        // showProgress and onPageFinished must clear it.
        shadow.getWebViewClient().onPageStarted(webView, "file:///android_asset/Html12249/page2.html", null);
        assertTrue(screen.showProgress);
        shadow.pushEntryToHistory("file:///android_asset/Html12249/page2.html");
        shadow.getWebViewClient().onPageFinished(webView, "file:///android_asset/Html12249/page2.html");
        assertEquals(false, screen.showProgress);

        // With two history entries, back must go back once inside the web view and return true to
        // consume the key, instead of finishing the activity.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(!screen.isFinishing());

        // The count before the click is kept so that only the refresh item's own reload is
        // measured, whatever loading earlier steps did.
        int reloads = shadow.getReloadInvocations();
        // The Robolectric menu item is wrapped in ActionBarSherlock's MenuItemWrapper because the
        // activity's handler takes that library's MenuItem type.
        screen.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        assertEquals(reloads + 1, shadow.getReloadInvocations());
    }

    @Test
    public void navigationListOpensPickedScreenOnly() {
        Html12250 screen = Robolectric.buildActivity(Html12250.class).setup().get();
        // Idling runs any navigation callback posted while the list was being installed, so the
        // null check below also covers a late callback.
        ShadowLooper.idleMainLooper();
        assertNull("installing the list opens nothing", shadowOf(screen).getNextStartedActivity());
        ActionBar actionBar = screen.getSupportActionBar();
        // The list starts on this screen's own entry, index 1.
        assertEquals(1, actionBar.getSelectedNavigationIndex());

        actionBar.setSelectedNavigationItem(0);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Html12249.class.getName(), started.getComponent().getClassName());
        // After Html12249 is opened, the selection must be back on this screen's own entry, so
        // returning to the screen shows the right item.
        assertEquals(1, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        launcher.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title and version are compared as literal text, so this test must change whenever
        // the displayed name or version does.
        assertEquals("About Mivorio", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 4.0.8", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
