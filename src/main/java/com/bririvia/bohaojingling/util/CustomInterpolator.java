/*
 * Maps progress t to 1.2 − (1.55t − 1.1)², overshooting to 1.2 and ending near 1.
 */
package com.bririvia.bohaojingling.util;

import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		float x = 1.55f*t - 1.1f;
		return 1.2f-x*x;
	}

}
