package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;
	private boolean isOpen = false;

	private Animation animation = null;

	Animation.AnimationListener animationListener =
		new HideAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray values =
			context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		// Index 0 is the first attribute in R.styleable.SlidingPanel, and 300 ms is used when
		// it is unset. Read values before recycle() releases the array.
		animationDuration = values.getInt(0, 300);

		values.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
}
