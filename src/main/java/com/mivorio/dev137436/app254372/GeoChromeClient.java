/*
 * Base chrome client for the Html screens. Subclasses supply only the geolocation flag, and the
 * quota and prompt handling live here once.
 */
package com.mivorio.dev137436.app254372;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * Chrome client of an Html screen, as GeoQuotaChromeClient12260..4: doubles the database quota and
 * answers the geolocation prompt as the screen's flag says.
 */
abstract class GeoChromeClient extends WebChromeClient {

    abstract boolean geolocationEnabled();

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The current and total quotas are ignored; for example, a 3 MB estimate is granted 6 MB.
        quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (geolocationEnabled()) {
            // Allows the origin without retaining the decision; with the flag off, the callback is
            // never invoked.
            callback.invoke(origin, true, false);
        }
    }
}
