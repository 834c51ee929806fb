/*
 * Mirrors PageProgressClient's loading state into Html12258. It records the state in showProgress,
 * then shows or hides the owner's progress indicator to match. The byte constructor argument is
 * not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12258ViewClient extends PageProgressClient {
    private final Html12258 owner;

    private Html12258ViewClient(Html12258 owner) {
        this.owner = owner;
    }

    Html12258ViewClient(Html12258 owner, byte tag) {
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
