/*
 * Gives GeoChromeClient Html12255's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12255ChromeClient extends GeoChromeClient {
    private final Html12255 owner;

    private Html12255ChromeClient(Html12255 owner) {
        this.owner = owner;
    }

    Html12255ChromeClient(Html12255 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
