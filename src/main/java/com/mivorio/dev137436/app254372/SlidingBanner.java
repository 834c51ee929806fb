/*
 * Base class for a banner shown in an activity: subclasses supply availability, the layout, the
 * ViewStub id and the binding of the inflated view. showInStub inflates the banner into the
 * activity's stub and hides it when nothing is bound. showSlide adds a newly created banner to a
 * parent and, for UP or DOWN when eligible, slides it away after a delay. The host lifecycle hooks
 * do nothing unless overridden.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner {
    boolean shown = false;
    BannerHost host;

    protected abstract boolean bindView(View view);

    protected abstract boolean isAvailable();

    protected abstract int getStubId();

    protected abstract int getLayoutId();

    protected void onPauseHost(Activity activity) {
        // Noop
    }

    protected void onResumeHost(Activity activity) {
        // Noop
    }

    protected void onDestroyHost(Activity activity) {
        // Noop
    }

    public boolean showInStub(Activity activity) {
        boolean result = false;
        if (isAvailable() && activity != null) {
            ViewStub stub = (ViewStub) activity.findViewById(getStubId());
            if (activity != null && stub != null) {
                if (ViewStubCheck.isEnabled(activity)) {
                    // The minimum height is 50 dp converted to pixels with rounding: density 2.0
                    // gives 100.5, cast to 100.
                    int minHeight = (int) ((activity != null ? activity.getResources().getDisplayMetrics().density : 1f) * 50f + 0.5f);
                    stub.setLayoutResource(getLayoutId());
                    // -1 is View.NO_ID, so the inflated view keeps the id from its own layout
                    // rather than taking one from the stub.
                    stub.setInflatedId(-1);
                    View view = stub.inflate();
                    if (view != null) {
                        if (minHeight > 0) {
                            view.setMinimumHeight(minHeight);
                        }
                        result = bindView(view);
                    }
                }
                // When the stub is disabled, inflates nothing or bindView returns false, the stub,
                // or the view already inflated from it, is set to GONE so it leaves no empty gap.
                if (!result) {
                    stub.setVisibility(View.GONE);
                }
            }
        }
        return result;
    }

    public boolean showSlide(Activity activity, ViewGroup parentView, AdPosition position) {
        boolean result = false;
        if (activity != null && parentView != null) {
            View view = createView(activity.getLayoutInflater());
            if (view != null) {
                parentView.addView(view);
                TranslateAnimation slideAnimation = null;
                Handler handler;
                switch (position) {
                    case UP:
                        if (SlideEligibility.isEligible(activity)) {
                            handler = new Handler();
                            // Relative to its own size, the view moves from its place to one full
                            // height above it over 500 ms on an accelerating curve; the slide
                            // starts 20 seconds after the banner is added.
                            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                            slideAnimation.setDuration(500);
                            slideAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                            slideAnimation.setAnimationListener(new HideAnimationListener(view));
                            handler.postDelayed(new DelayedSlideRunnable(view, slideAnimation), 20000);
                            result = true;
                        }
                        break;
                    case DOWN:
                        if (SlideEligibility.isEligible(activity)) {
                            handler = new Handler();
                            // Same motion downward: an end Y offset of 1 moves the view one full
                            // height below its place.
                            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                            slideAnimation.setDuration(500);
                            slideAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                            slideAnimation.setAnimationListener(new HideAnimationListener(view));
                            handler.postDelayed(new DelayedSlideRunnable(view, slideAnimation), 20000);
                            result = true;
                        }
                        break;
                }
                // Once a view is added, the method reports true whether or not a slide was
                // scheduled; false means an argument was null or no view was created.
                if (!result) {
                    result = true;
                }
            }
        }
        return result;
    }

    public View createView(LayoutInflater inflater) {
        View view = null;
        int layoutId = getLayoutId();
        if (isAvailable() && inflater != null) {
            // The view is inflated without a parent and the result of bindView is ignored, so an
            // unbound view is still returned.
            view = inflater.inflate(layoutId, null);
            if (view != null) {
                bindView(view);
            }
        }
        return view;
    }
}
