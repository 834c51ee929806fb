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

public class Html12263 extends SherlockActivity {		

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
				// Only public no-argument methods are found. Any lookup or invocation failure is
				// ignored, leaving the WebView untouched.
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

		setContentView(R.layout.html12263);
		// -1 marks an unset mode, so the navigation index is looked up at most once per instance.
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
		webView.setWebChromeClient(new GeoQuotaChromeClient12263(this, (byte) 0));
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new Html12263WebViewClient(this, (byte) 0));
		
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
		
		// zoomEnabled controls zoom support, the zoom controls, overview mode and the wide
		// viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		// These settings allow us to zoom out by default		
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// wire up download handler for all downloads
		webView.setDownloadListener(new WebDownloadListener(Html12263.this));

		// GET THE INTENT THAT STARTED THIS ACTIVITY
		Intent intent = getIntent();

		// GET ANY DATA STORED IN THE INTENT
		String page = "";
		if (intent != null)
			page = intent.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
		
		// The saved state wins over any page extra. Without either, the default content is
		// loaded.
		if ((savedInstanceState == null) && (page != null) && (!page.equals(""))) {
			// load the file we were passed in the intent
			String startKey = "file:///android_asset/Html12263";
			String URL = startKey + page;
			webView.loadUrl(URL);
		} else {
		
			// RESTORE PERSISTED STATE OR LOAD THE DEFAULT CONTENT

			if (null != savedInstanceState) {
				webView.restoreState(savedInstanceState);
			} else {
				String basePage = getString(R.string.Html12263_webview_content);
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
			// Only id 0 builds a dialog here. Other ids defer to the superclass.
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
		// Until this runs, refreshItem is null and both progress methods are no-ops.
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
		// The WebView's history is consumed first. The superclass sees back only once there is
		// nothing left to go back to.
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
		// handled starts true, so refresh counts as handled even without a WebView. Other items
		// fall back to the navigation helper, then the superclass.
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
		// Paired with stopSync in onPause, so cookies sync only while resumed.
		CookieSyncManager.getInstance().startSync();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate restores this when the activity is recreated.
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
