/*
 * Page client that copies PageProgressClient's loading state into Html12251's loading field and
 * shows or hides its progress indicator to match.
 */
package com.mivorio.dev137436.app254372;

final class WebViewClient12251 extends PageProgressClient {
    private final Html12251 owner;

    WebViewClient12251(Html12251 owner) {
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
