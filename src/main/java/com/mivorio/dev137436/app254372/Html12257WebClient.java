/*
 * Mirrors PageProgressClient's loading state into Html12257. It records the state in
 * showProgressOnCreate, then shows or hides the owner's progress to match. The byte constructor
 * argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12257WebClient extends PageProgressClient {
    private final Html12257 owner;

    private Html12257WebClient(Html12257 owner) {
        this.owner = owner;
    }

    Html12257WebClient(Html12257 owner, byte tag) {
        this(owner);
    }

    @Override
    void setLoading(boolean loading) {
        owner.showProgressOnCreate = loading;
        if (loading) {
            owner.showProgress();
        } else {
            owner.hideProgress();
        }
    }
}
