/*
 * Chrome client for Html12260 that doubles the web database quota on demand and grants geolocation
 * according to the owner's flag. Both handlers are written in this class itself rather than
 * inherited from GeoChromeClient.
 */
package com.mivorio.dev137436.app254372;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class GeoQuotaChromeClient12260 extends WebChromeClient {
   /**
    * Read at every prompt, so changing the owner's geolocationEnabled affects the next prompt
    * without replacing the client.
    */
   final Html12260 owner;

   private GeoQuotaChromeClient12260(Html12260 owner) {
      this.owner = owner;
   }

   /**
    * The byte argument is not used; construction goes through the private constructor.
    */
   GeoQuotaChromeClient12260(Html12260 owner, byte tag) {
      this(owner);
   }

   @Override
   public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size, so a 5 MB estimate yields a 10 MB quota and the database
      // gets room to grow.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
   }

   @Override
   public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // When geolocation is off, the callback is never invoked; otherwise the origin is allowed
      // without retaining the decision.
      if(this.owner.geolocationEnabled) {
         callback.invoke(origin, true, false);
      }

   }
}
