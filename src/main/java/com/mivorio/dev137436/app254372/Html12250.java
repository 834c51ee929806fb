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
import java.lang.reflect.Method;

/**
 * Activity that shows one WebView. onCreate loads a requested navigation page first. If there is
 * none, it restores saved state, and failing that it loads the start content from the string
 * resource.
 */
public class Html12250 extends SherlockActivity {
	//Specify that an indeterminate progress should be displayed on the Refresh button when appropriate
	boolean loading = false;
	//Specify that geolocation permission should be supported, if relevant
	boolean geolocationEnabled = false;

    int currentIndex = -1; //page index of the current page
    private int savedInstanceIndex = -1;
    boolean isSaved = false;
    private boolean zoomEnabled = true;

    WebView webView;
    private MenuItem refreshItem;

    /**
     * Looks up a no-argument WebView method by name at run time, so the call still builds and runs
     * where the platform lacks it. A missing method or a failing call is silently ignored, and
     * nothing happens before onCreate assigns webView.
     */
    private void invokeWebViewMethod(String methodName) {
    	//Call the specified method on the WebView, if there is one available
    	if ( webView != null ){
    		try {
    			Method method = WebView.class.getMethod(methodName);
    			method.invoke(webView);
    		} catch (NoSuchMethodException e) {
    		} catch (IllegalAccessException e) {
    		} catch (InvocationTargetException e) {
    		}
    	}
	}

    protected final void showProgress(){
    	//Display an indeterminate progress indicator on the refresh button if supported
    	if ( refreshItem != null ) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
    }

    protected final void hideProgress(){
    	//Hide the progress indicator from the refresh button
		if ( refreshItem != null ){
			refreshItem.setActionView(null);
		}
    }

    @Override
    public void onBackPressed() {
    	// The ad manager is told before the default handling, which may finish the activity.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html12250);

        // currentIndex starts at -1, so the helper is asked for the index only once per instance.
        if ( currentIndex == -1 ) {
			currentIndex = ActionBarHelper.indexOfCurrentActivity(this);
		}

        final ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActionBarHelper.configureHomeButton(actionBar,false);
			ActionBarHelper.setupNavigationList(actionBar, currentIndex);
		}

		//Set up cookie syncing
		CookieSyncManager.createInstance(this);

		//Get the webview from the layout, and then set up the chrome client appropriately
		webView = (WebView) this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient12250(this));
		if ( geolocationEnabled ) {
			//Set up geolocation support
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewClient12250(this));
		//Enable JavaScript within the webview
		webView.getSettings().setJavaScriptEnabled(true);
		//Allow popup windows in the webview to appear
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//Enable light touch mode
		webView.getSettings().setLightTouchEnabled(true);
		//Enable databases to be stored in the app data directory
		webView.getSettings().setDatabaseEnabled(true);
		// The path follows the package name, e.g. package "a.b" gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		//Enable DOM storage to be used by javascript
		webView.getSettings().setDomStorageEnabled(true);
		//Allow plugins to be used by the webview
		if (Build.VERSION.SDK_INT > 7){
			// PluginState exists from API level 8, which is exactly what SDK_INT > 7 selects.
			webView.getSettings().setPluginState( WebSettings.PluginState.ON );
		}
		//Zoom and viewport settings
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// All four zoom and viewport settings follow zoomEnabled, so turning it off also drops
		// overview mode and the wide viewport.
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled); 
		//Add a listener to handle downloads
		webView.setDownloadListener( new WebDownloadListener(this) );
		// getStringExtra returns null when the extra is absent, so lastPage can end up null as
		// well as empty.
		String lastPage = "";
		Intent i = getIntent();
		if ( i != null ) {
            lastPage = i.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
        }

		// Saved state wins over a requested page, so a recreated activity keeps its history.
		if ( savedInstanceState == null && lastPage != null && !lastPage.equals("") ){
        	//A navigation page has been requested, load it
        	String pageUrl = "file:///android_asset/Html12250" + lastPage;
        	webView.loadUrl(pageUrl);
        }
        else {
        	//Load the original content, or restore the last saved state
        	if (savedInstanceState != null) {
        		webView.restoreState(savedInstanceState);
        	}
        	else{
        		webView.loadUrl( getString( R.string.Html12250_webview_content ) );
        	}
        }

		// Load ads
		LinearLayout contentLayout = (LinearLayout) findViewById( R.id.contentLayout );
		ActivityTracker.loadAds( this, contentLayout, AdPosition.NONE );

		// Perform creation tracking
		ActivityTracker.onCreate( this );
    }

    @Override
	protected Dialog onCreateDialog(final int id){
		Dialog dialog;

		switch(id) {
		// Id 0 is the about dialog; any other id goes to the superclass.
		case 0:
			//Show the about dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			//Show any other dialog types using the superclass logic
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        //Create the set of menu items that are relevant when a WebView is displayed
		inflater.inflate(R.menu.webview_options_menu, menu);
		//All activities will support the default menu items, add them last
		inflater.inflate(R.menu.default_options_menu, menu);

		//Save the refresh button for use if a progress indicator is required
		refreshItem = menu.findItem(R.id.refresh);
		// The menu can be built after loading has begun, so the spinner is applied here too.
		// refreshItem stays null if the menu has no refresh item, and the progress methods then do
		// nothing.
		if ( loading ) {
			//Selectively display the Refresh button as an indeterminate progress indicator
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onDestroy() {
    	//Do any tidyup required
        ActivityTracker.onDestroy(this);
        // Ads are told before super.onDestroy runs.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; default handling runs only when there is none.
        // webView is not null-checked, so this relies on onCreate having run.
        boolean isHandled = false;
        //If the back button is pressed and the webview can go back, then do so
        //Otherwise, do default processing
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
        	isHandled = true;
        } else {
        	isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts true, so refresh reports handled even when webView is null.
    	boolean isHandled = true;

    	switch (item.getItemId()){
        	case R.id.refresh:
				//Reload the current page
        		if ( webView != null ) {
					webView.reload();
				}
        	break;

        	default:
        		//Let the navigation helper handle the item, and pass on to the superclass if it doesn't
        		if (!ActionBarHelper.handleOptionsItem(this,item)) {
            		isHandled = super.onOptionsItemSelected(item);
            	}
        }

    	return isHandled;
    }

    @Override
	protected void onPause() {
    	// The ad session is paused before the superclass; the WebView and cookie sync are paused
    	// after it.
    	ActivityTracker.pause();
    	ActivityTracker.onPause( this );
    	super.onPause();
    	//Pause the WebView if it supports it
    	invokeWebViewMethod( "onPause" );
    	//Stop the cookie sync manager
    	CookieSyncManager.getInstance().stopSync();
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
	}

    @Override
	protected void onResume() {
    	// Reverse order of onPause: superclass first, ads last.
    	super.onResume();
    	//Resume the WebView if it supports it
    	invokeWebViewMethod( "onResume" );
    	//Start the cookie sync manager
    	CookieSyncManager.getInstance().startSync();
    	ActivityTracker.onResume( this );
	}
    
    /**
     * The bundle gets only what WebView.saveState writes; onCreate hands it back to restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	//Save the current state of the WebView
    	webView.saveState(outState);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart( this );

		final ActionBar actionBar = getSupportActionBar();
		// Unlike onCreate there is no null check, so the helper receives whatever
		// getSupportActionBar returns.
		ActionBarHelper.selectNavigationItem( actionBar, currentIndex );
	}

    @Override
	protected void onStop() {
		super.onStop();
		// Pairs with pauseSession in onPause.
		ActivityTracker.stop();
	}
}
