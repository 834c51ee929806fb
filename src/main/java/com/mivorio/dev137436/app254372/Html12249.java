/*
 * Hosts a WebView that shows either a bundled asset page chosen by an intent extra or the default
 * content, with an action bar navigation list and a refresh item. onCreate configures the WebView
 * and picks the page. onSaveInstanceState saves the WebView history that the next onCreate
 * restores. Lifecycle callbacks also report to ActivityTracker, forward pause and resume to the
 * WebView through reflection, and stop or start cookie sync. The back key walks the WebView
 * history before leaving the activity.
 */
package com.mivorio.dev137436.app254372;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html12249 extends SherlockActivity {

    WebView webView;
    private MenuItem refreshItem;
    /**
     * -1 means not yet known; onCreate fills it in, and onStart uses it to select the navigation
     * item.
     */
    int themeId = -1;
    private int fallbackTheme = -1;
    boolean pageLoaded = false;
    /**
     * Read when the options menu is built, so a progress state set before the menu exists is
     * applied once refreshItem is available.
     */
    boolean showProgress = false;
    
    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem.
     */
    protected final void showActionProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
    
    protected final void hideActionProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html12249);

        if (themeId == -1) {
            themeId = ActionBarHelper.indexOfCurrentActivity(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupNavigationList(actionBar, themeId);
        }
        // Must run before onPause and onResume call getInstance on the sync manager.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // Set at field declaration, so it is already initialised when this runs.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        // Keep the database in the application's data directory.
        webView.getSettings().setDatabaseEnabled(true);
        // Puts the databases under the app's own data directory, derived from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Enable plugins
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives all four zoom and viewport settings together.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new WebDownloadListener(this));
        
        // Restore the saved state, else load the requested page, else the default content
        final Intent intent = getIntent();
        String uri = "";

        if (intent != null) {
        	// The result is null when the extra is missing, which falls through to the restore or
        	// default branch.
        	uri = intent.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
        }

        // Order: the saved WebView state, then an explicit page, then the default content.
        if ((savedInstanceState == null) && (uri != null) && (!uri.equals(""))) {
        	uri = "file:///android_asset/Html12249" + uri;
            webView.loadUrl(uri);
        }
        else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        }
        else {
        	webView.loadUrl(getString(R.string.Html12249_webview_content));
        }

        // Ads are requested with no position for the content layout.
        ActivityTracker.loadAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
        ActivityTracker.onCreate(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        // Dialog id 0 comes from AboutDialogFactory; any other id goes to the default handling.
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // Both menus are inflated into the same Menu, so the refresh item sits next to the default
        // items.
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // store reference to refresh item
        refreshItem = menu.findItem(R.id.refresh);
        // restore display progress state
        if (showProgress) {
            showActionProgress();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // webView is set in onCreate, and the system back handling runs only when the WebView has
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                webView.reload();
            }
            handled = true;
            break;
        default:
            // ActionBarHelper gets the first chance at the item; the superclass handles it only if
            // ActionBarHelper returns false.
            handled = ActionBarHelper.handleOptionsItem(this, item) ||
                      super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.pause();
        ActivityTracker.onPause(this);

        super.onPause();

        // Called through reflection so the activity runs where WebView has no such public method;
        // it is a no-op there.
        invokeWebViewMethod("onPause");

        // Stop synchronization of cookies.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");

        // Start synchronization of cookies.
        CookieSyncManager.getInstance().startSync();

        ActivityTracker.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    	// Saves the WebView history that onCreate restores when the activity is recreated.
    	webView.saveState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityTracker.stop();
    }

    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                // Any lookup or invocation failure is ignored, leaving the WebView as it was.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
}
