/*
 * Fades from 10% to full opacity over 750 ms, easing in and out.
 */
package com.pelritec.core.anim;

import android.content.Context;
import android.view.animation.AlphaAnimation;

public class BlinkLights extends AlphaAnimation {

	public BlinkLights(Context context) {
		super(0.1f, 1.0f);
		setDuration(750);
		setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
	}
}
