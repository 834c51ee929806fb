/*
 * Mirrors PageProgressClient's loading state into Html12263. It records the state in
 * showRefreshProgress, then shows or hides the owner's progress to match. The byte constructor
 * argument is not used.
 */
package com.mivorio.dev137436.app254372;

final class Html12263WebViewClient extends PageProgressClient {
    private final Html12263 owner;

    private Html12263WebViewClient(Html12263 owner) {
        this.owner = owner;
    }

    Html12263WebViewClient(Html12263 owner, byte tag) {
        this(owner);
    }

    @Override
    void setLoading(boolean loading) {
        owner.showRefreshProgress = loading;
        if (loading) {
            owner.showProgress();
        } else {
            owner.hideProgress();
        }
    }
}
