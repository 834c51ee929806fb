/*
 * Runs two Robolectric checks for each Html screen named in screens(); each screen shows bundled
 * HTML pages in a WebView. The first test opens the screen from Html12249's action-bar navigation
 * list. It then drives the WebView shadow's callbacks: page start and finish toggle the refresh
 * item, the back key walks pushed history, and the geolocation prompt is answered only once the
 * screen's geolocationEnabled field is true. The second test saves state after a page change and
 * rebuilds the activity from that Bundle.
 */
package com.mivorio.dev137436.app254372;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** One screen of each group of Html screens whose helpers differ in shape. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlScreensTest {

    /**
     * The name template shows the screen name in each test's display name, and each row becomes
     * the single constructor argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each name must be an entry of R.array.activity_classes and a class in the app package,
        // because both tests look it up that way.
        return Arrays.asList(new Object[][] {{"Html12251"}, {"Html12254"}, {"Html12260"}, {"Html12262"}});
    }

    private final String name;

    public HtmlScreensTest(String name) {
        this.name = name;
    }

    @Test
    public void opensFromListLoadsShowsProgressGoesBackAndAnswersGeolocation() throws Exception {
        // setup() runs create, start and resume; idling the main looper lets anything the launch
        // posted run before the selection is made.
        Html12249 first = Robolectric.buildActivity(Html12249.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The screen's position in activity_classes is used as the navigation item index, so the
        // array order and the action bar list must agree.
        int index = Arrays.asList(first.getResources().getStringArray(R.array.activity_classes)).indexOf(name);
        first.getSupportActionBar().setSelectedNavigationItem(index);
        ShadowLooper.idleMainLooper();
        // The selection starts the screen by intent, and Robolectric only records it, so the test
        // builds the activity itself from that intent.
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(first.getPackageName() + "." + name, started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        String start = "file:///android_asset/" + name + "/index.html";
        assertEquals(start, shadow.getLastLoadedUrl());

        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // While a page loads, the refresh item carries an action view; onPageFinished removes it
        // again.
        shadow.getWebViewClient().onPageStarted(webView, start, null);
        assertNotNull(refresh.getActionView());
        shadow.getWebViewClient().onPageFinished(webView, start);
        assertNull(refresh.getActionView());

        // Two history entries give the WebView somewhere to go back to, so the back key is
        // consumed by one goBack call.
        shadow.pushEntryToHistory(start);
        shadow.pushEntryToHistory("file:///android_asset/" + name + "/page2.html");
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        List<Boolean> answers = new ArrayList<>();
        // With geolocationEnabled still false the callback is never invoked, so the list stays
        // empty.
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());

        screen.getClass().getDeclaredField("geolocationEnabled").setBoolean(screen, true);
        // This callback records allow && !retain, so a single true also shows that the grant is
        // not remembered.
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> answers.add(allow && !retain));
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void turnedScreenKeepsItsPageRatherThanTheStartPage() throws Exception {
        Intent start = new Intent().putExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE", "/index.html");
        Class<? extends Activity> type = Class.forName(Html12249.class.getPackage().getName() + "." + name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, start).setup();
        String page2 = "file:///android_asset/" + name + "/page2.html";
        shadowOf((WebView) controller.get().findViewById(R.id.webView1)).pushEntryToHistory(page2);
        Bundle state = new Bundle();
        // The saved Bundle holds the WebView history including page2, taken before the activity is
        // torn down as on a rotation.
        controller.saveInstanceState(state).pause().stop().destroy();
        // setup(state) hands the Bundle to onCreate, so the restored page must win over the
        // NAVIGATION_PAGE extra asking for index.html.
        WebView turned = (WebView) Robolectric.buildActivity(type, start).setup(state).get().findViewById(R.id.webView1);
        assertEquals(page2, turned.getUrl());
    }
}
