/*
 * Chrome client that answers GeoChromeClient's geolocation question from Html12249's
 * geolocationEnabled field, reading the field anew on every call.
 */
package com.mivorio.dev137436.app254372;

final class WebViewChromeClient extends GeoChromeClient {
    private final Html12249 owner;

    WebViewChromeClient(Html12249 owner) {
        this.owner = owner;
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
