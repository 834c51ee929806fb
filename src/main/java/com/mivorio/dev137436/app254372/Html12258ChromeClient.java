/*
 * Gives GeoChromeClient Html12258's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12258ChromeClient extends GeoChromeClient {
    private final Html12258 owner;

    private Html12258ChromeClient(Html12258 owner) {
        this.owner = owner;
    }

    Html12258ChromeClient(Html12258 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
