/*
 * Page client for Html12249 that stores the loading state in its showProgress field and turns its
 * action progress on or off to match.
 */
package com.mivorio.dev137436.app254372;

final class WebViewClientImpl extends PageProgressClient {
    private final Html12249 owner;

    WebViewClientImpl(Html12249 owner) {
        this.owner = owner;
    }

    @Override
    void setLoading(boolean loading) {
        owner.showProgress = loading;
        if (loading) {
            owner.showActionProgress();
        } else {
            owner.hideActionProgress();
        }
    }
}
