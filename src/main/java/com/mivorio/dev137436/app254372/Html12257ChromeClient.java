/*
 * Gives GeoChromeClient Html12257's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12257ChromeClient extends GeoChromeClient {
    private final Html12257 owner;

    private Html12257ChromeClient(Html12257 owner) {
        this.owner = owner;
    }

    Html12257ChromeClient(Html12257 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
