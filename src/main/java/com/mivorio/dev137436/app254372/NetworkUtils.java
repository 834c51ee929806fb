package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Утилиты для работы с сетью.
 * 
 *
 */
public final class NetworkUtils {
	
	private static final String HTTP_SCHEME = "http:";
	private static final String HTTPS_SCHEME = "https:";
	private static final String RTSP_SCHEME = "rtsp:";

	/**
	 * 
	 * @param src путь или url, из которого собираем полный путь
	 * @param base url, относительно которого собираем полный путь
	 * @return полный путь или пустая строка
	 */
	public static String resolveUrl(String src, String base) {
		String absBase = "";
		// A null src gives "".
		if (src != null) {
			// Если путь полный, вернём его.
			if ((src.length() > 4 && HTTP_SCHEME.equalsIgnoreCase(src.substring(0, 5)))
					|| (src.length() > 5 && HTTPS_SCHEME.equalsIgnoreCase(src.substring(0, 6)))
					|| (src.length() > 4 && RTSP_SCHEME.equalsIgnoreCase(src.substring(0, 5)))) {
				// An absolute http, https or rtsp src is returned as is, without URL validation.
				absBase = src;
			} else {
				// Собираем путь.
				try {
					URI baseUri = new URI(base);
					URI src_url = new URI(src);
					// Relative paths resolve against base per java.net.URI rules. Results failing
					// URLUtil.isValidUrl become "".
					URI resolved = baseUri.resolve(src_url);
					if (resolved != null) {
						absBase = resolved.toString();
						if (!URLUtil.isValidUrl(absBase)) {
							absBase = "";
						}
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					absBase = "";
				}
			}
		}
		return absBase;
	}
	
	/**
	 * 
	 * @param context контекст.
	 * @return true есть подключение к сети, но не через Wi-Fi или Ethernet без роуминга.
	 */
	public static boolean isOnUnmeteredNetwork(Context context) {
		// Returns true only when the active network is connected and is not a non-roaming Wi-Fi or
		// Ethernet network. Returns false with no active network.
		NetworkInfo info = getActiveNetwork(context);
		boolean wifiOnline = info != null && !info.isRoaming()
				&& (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);
		boolean mobileOnline = false;

		if (!wifiOnline) {
		    info = getActiveNetwork(context);
			if (info != null) {
	            mobileOnline = info.isConnected();
	        }
		}
		
		return mobileOnline;
	}
	
	/**
	 * Проверяет доступность url запросом HEAD.
	 * 
	 * @param url
	 * @return true сервер ответил кодом 200
	 */
	public static boolean isUrlReachable(String url) {
		boolean result = false;
		// Null or empty url gives false. Only status 200 counts, and any URI, URL or I/O failure
		// gives false.
		if (url != null && url.length() > 0) {
			try {
			    URL dest = new URI(url).toURL();
			    // Blocking network call, so it must not run on the main thread.
			    HttpURLConnection connection = (HttpURLConnection) dest.openConnection();
			    try {
				    connection.setRequestMethod("HEAD");
				    int response = connection.getResponseCode();
				    result = (response == HttpURLConnection.HTTP_OK);
			    } finally {
			    	// Disconnects even when reading the response code throws.
			    	connection.disconnect();
			    }			    
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	private static NetworkInfo getActiveNetwork(Context context) {
	    ConnectivityManager cm = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
	    return cm.getActiveNetworkInfo();
	}
	
}
