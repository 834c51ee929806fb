package com.mivorio.dev137436.app254372;

/**
 * Gives GeoChromeClient Html12253's geolocationEnabled flag, read afresh at every geolocation
 * prompt.
 */
final class ChromeClient12253 extends GeoChromeClient {
    private final Html12253 owner;

    ChromeClient12253(Html12253 owner) {
        this.owner = owner;
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
