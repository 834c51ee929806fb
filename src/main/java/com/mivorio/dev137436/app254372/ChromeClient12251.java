package com.mivorio.dev137436.app254372;

/**
 * Gives GeoChromeClient Html12251's geolocationEnabled flag, read afresh at every geolocation
 * prompt.
 */
final class ChromeClient12251 extends GeoChromeClient {
    private final Html12251 owner;

    ChromeClient12251(Html12251 owner) {
        this.owner = owner;
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
