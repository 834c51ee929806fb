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

public class Html12262 extends SherlockActivity {		

	WebView webView;
	int actionBarMode = -1;
	private int spareMode = -1;
	boolean spareFlag = false;
	
	// when set, the refresh item shows the progress view as soon as the menu is created
	boolean showRefreshProgress = false;

	// enables geolocation in the WebView
	boolean geolocationEnabled = false;

	// enables zoom, overview mode and the wide viewport
	private boolean zoomEnabled = true;
	
	// invokes a no-argument method by name on the WebView, ignoring any failure
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods with no parameters. If the method is absent
				// or throws, the exception is swallowed and the call does nothing.
				Method methodOnWebViewObject = WebView.class.getMethod(methodName);
				methodOnWebViewObject.invoke(webView);
			}
			catch (NoSuchMethodException e) {
			}
			catch (IllegalAccessException e) {
			}
			catch (InvocationTargetException e) {
			}
		}
	}
	
	private MenuItem refreshItem;
	
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideProgress() {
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

		setContentView(R.layout.html12262);
		// -1 means the mode is not set yet, so the lookup runs only once and a value assigned
		// beforehand is kept.
		if (actionBarMode == -1)
			actionBarMode = ActionBarHelper.indexOfCurrentActivity(this);
		ActionBar actionBar = getSupportActionBar(); 
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupNavigationList(actionBar, actionBarMode);				    
		}

		
		// initialize cookie manager
		CookieSyncManager.createInstance(this);
		
		// find the web view
		webView = (WebView) findViewById(R.id.webView1);
		

		
		// set any web view client overrides
		webView.setWebChromeClient(new GeoQuotaChromeClient12262(this, (byte) 0));
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new Html12262WebViewClient(this, (byte) 0));
		
		// common settings						
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);		

		// version dependent settings		
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// One flag drives all four zoom and viewport settings.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		// These settings allow us to zoom out by default		
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// wire up download handler for all downloads
		webView.setDownloadListener(new WebDownloadListener(Html12262.this));

		// GET THE INTENT THAT STARTED THIS ACTIVITY
		Intent intent = getIntent();

		// GET ANY DATA STORED IN THE INTENT
		String page = "";
		if (intent != null)
			page = intent.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
		
		// Saved state takes precedence over a page extra, so a recreated activity restores its
		// history. A null or empty extra falls through to the default content.
		if ((savedInstanceState == null) && (page != null) && (!page.equals(""))) {
			// load the file we were passed in the intent
			String startKey = "file:///android_asset/Html12262";
			String URL = startKey + page;
			webView.loadUrl(URL);
		} else {
		
			// RESTORE PERSISTED STATE OR LOAD THE DEFAULT CONTENT

			if (null != savedInstanceState) {
				webView.restoreState(savedInstanceState);
			} else {
				String basePage = getString(R.string.Html12262_webview_content);
				webView.loadUrl(basePage);
			}
		}

		ActivityTracker.loadAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);

		ActivityTracker.onCreate(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {		
	    Dialog dialog = null;	    	            	
		switch(id) {
		
		case 0:
			// Id 0 is the about dialog. Every other id goes to the superclass.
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
		// refreshItem stays null until the menu is created, so showProgress and hideProgress do
		// nothing before then.
		refreshItem = menu.findItem(R.id.refresh);
		if (showRefreshProgress)
			showProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy(){
		ActivityTracker.onDestroy(this);
		super.onDestroy();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean handled = false;
		// Back first steps through the WebView's history. Only when no history is left does the
		// key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh always reports handled, even when there is no WebView. Other items report false
		// only when neither the navigation helper nor the superclass takes them.
		boolean handled = true;
		switch (item.getItemId()) {
	
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
		break;
		default:
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				if (!super.onOptionsItemSelected(item))
					handled = false;
			}
		}		
		return handled;
	}

	@Override
	protected void onPause() {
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
		// Cookie sync runs only while the activity is resumed. stopSync in onPause ends it.
		CookieSyncManager.getInstance().startSync();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads this state back when the activity is recreated.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();		
		ActivityTracker.onStart(this);
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), actionBarMode);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.stop();	
	}		
}
