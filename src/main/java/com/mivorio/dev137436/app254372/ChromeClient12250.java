package com.mivorio.dev137436.app254372;

/**
 * Gives GeoChromeClient Html12250's geolocationEnabled flag, read afresh at every geolocation
 * prompt.
 */
final class ChromeClient12250 extends GeoChromeClient {
    private final Html12250 owner;

    ChromeClient12250(Html12250 owner) {
        this.owner = owner;
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
