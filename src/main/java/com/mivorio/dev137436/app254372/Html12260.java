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
 * Activity showing one WebView page, either a bundled asset chosen by the start intent or the URL
 * held in a string resource, with navigation and tracker hooks around each lifecycle step.
 */
public class Html12260 extends SherlockActivity {
	private MenuItem refreshMenuItem;
	/**
	 * -1 means the navigation style is not resolved yet; onCreate looks it up only while the field
	 * still holds -1.
	 */
	int themeId = -1;
	private int mainLayout = -1;
	boolean dataFlag = false;
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	WebView webView;
	private boolean zoomEnabled = true;

    /**
     * Invokes a WebView method by name, e.g. onPause or onResume, ignoring any failure.
     */
    private void invokeWebViewMethod(String methodName) {
        // Does nothing before onCreate has assigned the WebView.
        if (webView != null) {
            try {
                // Looked up by name at run time so the call still works on platform levels whose
                // WebView lacks the method; a missing method or a failure inside it is ignored and
                // the caller carries on.
                final Method method = WebView.class.getMethod(methodName, (Class[]) null);
                method.invoke(webView, (Object[]) null);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
    }		
	
    /**
     * Shows the progress UI for the refresh item
     */
    protected final void showProgressIndicator() {
            // Null until onCreateOptionsMenu has run, or when the menu has no refresh item, so
            // calls before then are dropped; showProgress lets onCreateOptionsMenu apply the
            // indicator later.
            if (refreshMenuItem != null) {
                    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            }
    }

    /**
     * Hides the progress UI for the refresh item.
     */
    protected final void hideProgressIndicator() {
            if (refreshMenuItem != null) {
                    refreshMenuItem.setActionView(null);
            }
    }
    
	@Override
	public void onBackPressed()
	{
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.html12260);
		ActionBar thisActionBar;
		if (themeId == -1 )
			themeId = ActionBarHelper.indexOfCurrentActivity(this);
		
		thisActionBar = this.getSupportActionBar();
		if ((thisActionBar != null) ) {
			ActionBarHelper.configureHomeButton(thisActionBar, false);
			ActionBarHelper.setupNavigationList(thisActionBar, themeId);
		}		

		// Must run before the getInstance calls in onPause and onResume, which throw if no
		// instance was created.
		CookieSyncManager.createInstance(this);
        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient    (new GeoQuotaChromeClient12260(this, (byte) 0)); 
        // False by default, so geolocation stays off unless the field is set before this point.
        if (this.geolocationEnabled)
		{
        	webView.getSettings().setGeolocationEnabled(true); 
		}
        webView.setWebViewClient(new Html12260ViewClient(this, (byte) 0));    
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable opening windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // Enable touch on buttons and links
        webView.getSettings().setLightTouchEnabled(true);

        // Enable DOM store
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go in this app's own databases directory, built from the package name.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT > 7)
        {
	        // Enable Plugins
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        	
        // Enable Zooming
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // One flag drives zoom controls, zoom support, overview mode and wide viewport together.
        webView.getSettings().setSupportZoom(zoomEnabled);        
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new WebDownloadListener(this));
        String page = "";
        Intent startIntent = getIntent();
        if (startIntent != null)
        {
        	page = startIntent.getStringExtra("com.mivorio.dev137436.app254372.NAVIGATION_PAGE");
        }
        // Saved WebView state wins over a page extra; a fresh start with no extra loads the URL
        // from the string resource.
        if ((savedInstanceState != null) || (page == null) || (page.equals("")))
        {
	        if (savedInstanceState != null)
	        {	webView.restoreState(savedInstanceState);
	        }
	        else 
	        	webView.loadUrl(this.getString(R.string.Html12260_webview_content));
        }
        else
        {
	        webView.loadUrl("file:///android_asset/Html12260" + page);
        }
		ActivityTracker.loadAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
		ActivityTracker.onCreate(this);
    }    

    /**
     * Handle dialog creation. Android will call this to create dialog and cache result.
     */
    @Override
	protected Dialog onCreateDialog(int dialogId) {
            Dialog result = null;
            switch (dialogId) {
            // Id 0 is the about dialog; the framework caches the result, so it is built once and
            // reused.
            case 0: // ABOUT_DIALOG_ID:
                    result = AboutDialogFactory.createAboutDialog(this);
                    break;
            default:
                    result = super.onCreateDialog(dialogId);
                    break;
            }
            return result;
    }    	  
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Inflate standard WebPage options
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.default_options_menu, menu);
         // Looked up after both inflations so the refresh item is found whichever menu file
         // defines it, then any progress state requested before the menu existed is applied.
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (showProgress) {
                 showProgressIndicator();
         }		
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
	}    
    
	/**
	 * Handle hardware keys such as the Back key
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	        boolean result = false;

	        // Check if the key event was the BACK key and if there's history
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	                // Back steps through page history first; only when no history is left does the
	                // key reach the default handling.
	                webView.goBack();
	                result = true;
	        } else {
	                // If it wasn't the BACK key or there's no past history, then pass it through
	                // to the super class.
	                result = super.onKeyDown(keyCode, event);
	        }

	        return result;
	}    
	
	/**
	* Handles actionBar events.
	*/
   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
	   boolean result = true;
	   switch (item.getItemId()) {           
           // Reload current URL
           case R.id.refresh:
                   if (webView != null) {
                           // The refresh item counts as handled even when there is no WebView to
                           // reload.
                           webView.reload();
                   }
                   break;
           default:
                   // Check to see if default menu options want to handle the event
                   if (!ActionBarHelper.handleOptionsItem(this, item)) {
                           // The result is false only when neither the navigation helper nor the
                           // base class took the item.
                           if (!super.onOptionsItemSelected(item)) {
                                   result = false;
                           }
                   }
	   }
	   return result;
   }    
   
   @Override
   protected void onPause() {
           // Trackers are told before super.onPause; the WebView and cookie sync are paused after
           // it.
           ActivityTracker.pause();
           ActivityTracker.onPause(this);
           super.onPause();

           invokeWebViewMethod("onPause");
           
           CookieSyncManager.getInstance().stopSync();
   }

   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog) {
           super.onPrepareDialog(id, dialog);
   }    
   
   @Override
   protected void onResume() {
           super.onResume();
   
           // Reverse of onPause: the WebView and cookie sync resume before the tracker is told.
           invokeWebViewMethod("onResume");
           
           CookieSyncManager.getInstance().startSync();
           ActivityTracker.onResume(this);
   }	
	
   /**
    * Only the WebView state is written here; onCreate reads it back only when no page extra is
    * given.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
       // Save the state of the WebView
       webView.saveState(outState);
   }	
	
   @Override
   protected void onStart() {
           super.onStart();
   		ActivityTracker.onStart(this);
   		ActionBar ab = getSupportActionBar();
   		// Runs on every start, using the theme resolved in onCreate.
   		ActionBarHelper.selectNavigationItem(ab, themeId);
   }   
   
   @Override
   protected void onStop() {
           super.onStop();
           ActivityTracker.stop();
   }   
	
}
