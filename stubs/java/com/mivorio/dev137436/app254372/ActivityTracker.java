package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad and analytics service that the screens report their life cycle to. It
 * records nothing; its banner call hands the layout to the app's own banner provider.
 */
final class ActivityTracker {

    static void onCreate(Activity activity) {
    }

    static void loadAds(Activity activity, ViewGroup layout, AdPosition position) {
        new EmptyViewProvider().showSlide(activity, layout, position);
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void pause() {
    }

    static void onPause(Activity activity) {
    }

    static void stop() {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void initialize() {
    }
}
