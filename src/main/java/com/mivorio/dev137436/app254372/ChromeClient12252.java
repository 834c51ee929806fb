package com.mivorio.dev137436.app254372;

/**
 * Gives GeoChromeClient Html12252's geolocationEnabled flag, read afresh at every geolocation
 * prompt.
 */
final class ChromeClient12252 extends GeoChromeClient {
    private final Html12252 owner;

    ChromeClient12252(Html12252 owner) {
        this.owner = owner;
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
