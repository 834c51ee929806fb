/*
 * Page client that copies PageProgressClient's loading state into Html12252's loading field and
 * shows or hides its progress indicator to match.
 */
package com.mivorio.dev137436.app254372;

final class WebViewClient12252 extends PageProgressClient {
    private final Html12252 owner;

    WebViewClient12252(Html12252 owner) {
        this.owner = owner;
    }

    @Override
    void setLoading(boolean loading) {
        owner.loading = loading;
        if (loading) {
            owner.showProgress();
        } else {
            owner.hideProgress();
        }
    }
}
