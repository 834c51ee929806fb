/*
 * Mirrors PageProgressClient's loading state into Html12259. It records the state in showProgress,
 * then shows or hides the owner's progress indicator to match. The byte constructor argument is
 * not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12259ViewClient extends PageProgressClient {
    private final Html12259 owner;

    private Html12259ViewClient(Html12259 owner) {
        this.owner = owner;
    }

    Html12259ViewClient(Html12259 owner, byte tag) {
        this(owner);
    }

    @Override
    void setLoading(boolean loading) {
        owner.showProgress = loading;
        if (loading) {
            owner.showProgressIndicator();
        } else {
            owner.hideProgressIndicator();
        }
    }
}
