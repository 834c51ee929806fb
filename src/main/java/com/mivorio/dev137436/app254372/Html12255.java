/*
 * Shows HTML pages in a WebView inside an action-bar activity. onCreate sets up the action bar,
 * configures the WebView and picks the first page from saved state, an intent extra or a string
 * resource. Later lifecycle callbacks keep the WebView, cookie syncing and ActivityTracker in step
 * with the activity. The refresh menu item found in onCreateOptionsMenu is shared by the refresh
 * handler and the progress methods. The back key walks WebView history before the activity handles
 * it.
 */
package com.mivorio.dev137436.app254372;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html12255 extends SherlockActivity {
	/**
	 * Set in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they rely
	 * on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu looks up the refresh item, so showProgress and hideProgress
	 * do nothing before the menu exists.
	 */
	private MenuItem refreshItem;

	/**
	 * -1 means not yet chosen. onCreate replaces it with the index ActionBarHelper reports for
	 * this activity, and onStart passes that same value when selecting the navigation item.
	 */
	int themeColor = -1;
	private int orientation = -1;
	boolean disableWebViewCache = false;
	boolean showProgressOnCreate = false;
	boolean geolocationEnabled = false;
	/**
	 * Drives four WebView settings in onCreate, so with the default true the page gets zoom
	 * controls, pinch zoom, overview mode and a wide viewport.
	 */
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by name, ignoring it when unavailable
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, inherited ones included; if the running
				// WebView has none by this name, NoSuchMethodException is thrown and the call is
				// skipped.
				Method onPause = WebView.class.getMethod(methodName);
				// An exception thrown by the called method arrives wrapped in
				// InvocationTargetException and is dropped below, so the lifecycle callback still
				// completes.
				onPause.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    protected final void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    final protected void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html12255);

        if (themeColor == -1) {
            themeColor = ActionBarHelper.indexOfCurrentActivity(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupNavigationList(actionBar, themeColor);
        }


        // CookieSyncManager.getInstance in onPause and onResume throws IllegalStateException
        // unless createInstance has already run, so this call must stay ahead of those callbacks.
        CookieSyncManager.createInstance(Html12255.this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new Html12255ChromeClient(this, (byte) 0));

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new Html12255WebClient(this, (byte) 0));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // For this package this is "/data/data/com.mivorio.dev137436.app254372/databases/".
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        int sdkVersion = Build.VERSION.SDK_INT;
        // ECLAIR_MR1 is API level 7, so the plugin setting is applied only on level 8 and above,
        // where WebSettings.setPluginState exists.
        if (sdkVersion > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new WebDownloadListener(this));

        String startPage = "";
        Intent startIntent = getIntent();
        if (startIntent != null) {
            startPage = startIntent.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
        }


        // Saved state wins over a page passed in the intent, so a recreated activity restores its
        // history. A null or "" extra counts as no page.
        if (savedInstanceState == null && startPage != null && !startPage.equals("")) {
            String page = "file:///android_asset/Html12255" + startPage;
            webView.loadUrl(page);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html12255_webview_content));
        }

        ActivityTracker.loadAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);

        ActivityTracker.onCreate(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Id 0 builds the about dialog; every other id is left to the superclass.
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
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);

        // findItem returns null when neither inflated menu has R.id.refresh, and the progress
        // methods then stay no-ops.
        refreshItem = menu.findItem(R.id.refresh);
        if (showProgressOnCreate) {
            showProgress();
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
        boolean handled;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Pull back from web history
            webView.goBack();
            // Returning true without calling super keeps the activity's own back handling, and so
            // onBackPressed, from running for this press.
            handled = true;
        } else {
            // FINALLY pass to super
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.refresh:
                if (webView != null) {
                    // handled stays true even when the WebView is null, so the refresh item always
                    // counts as handled.
                    webView.reload();
                }
                break;

            default:
                // ActionBarHelper gets the item before the superclass. The method returns false
                // only when neither handles it.
                if (ActionBarHelper.handleOptionsItem(this, item)) {
                    ;
                } else if (super.onOptionsItemSelected(item)) {
                    ;
                } else {
                    handled = false;
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // The tracker is told before super.onPause here, but last in onResume, so its calls wrap
        // the activity's own pause and resume.
        ActivityTracker.pause();
        ActivityTracker.onPause(this);
        super.onPause();
        invokeWebViewMethod("onPause");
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
        CookieSyncManager.getInstance().startSync();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves WebView history so onCreate can restore it when the activity is recreated.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeColor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.stop();
    }
}
