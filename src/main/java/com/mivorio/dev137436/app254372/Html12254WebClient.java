/*
 * Mirrors PageProgressClient's loading state into Html12254. It records the state in
 * showProgressOnCreate, then shows or hides the owner's progress to match. The byte constructor
 * argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12254WebClient extends PageProgressClient {
    private final Html12254 owner;

    private Html12254WebClient(Html12254 owner) {
        this.owner = owner;
    }

    Html12254WebClient(Html12254 owner, byte tag) {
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
