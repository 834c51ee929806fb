/*
 * Gives GeoChromeClient Html12259's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12259ChromeClient extends GeoChromeClient {
    private final Html12259 owner;

    private Html12259ChromeClient(Html12259 owner) {
        this.owner = owner;
    }

    Html12259ChromeClient(Html12259 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
