/*
 * Gives GeoChromeClient Html12256's geolocationEnabled flag, read at each prompt; the byte
 * constructor argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12256ChromeClient extends GeoChromeClient {
    private final Html12256 owner;

    private Html12256ChromeClient(Html12256 owner) {
        this.owner = owner;
    }

    Html12256ChromeClient(Html12256 owner, byte tag) {
        this(owner);
    }

    @Override
    boolean geolocationEnabled() {
        return owner.geolocationEnabled;
    }
}
