/*
 * Gives GeoChromeClient Html12254's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12254ChromeClient extends GeoChromeClient {
    private final Html12254 owner;

    private Html12254ChromeClient(Html12254 owner) {
        this.owner = owner;
    }

    Html12254ChromeClient(Html12254 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
