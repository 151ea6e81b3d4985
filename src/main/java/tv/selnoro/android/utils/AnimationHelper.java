/*
 * Builds half-second alpha animations that fade a view out, from full to zero opacity, or in, the
 * reverse. Each call returns a new Animation.
 */
package tv.selnoro.android.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {
	private static final float INVISIBLE = 0f;
	private static final float VISIBLE = 1f;
	/**
	 * In milliseconds, as setDuration expects.
	 */
	private static final int HALF_A_SECOND = 500;

	public static Animation createFadeoutAnimation() {
		Animation fadeout = new AlphaAnimation(VISIBLE, INVISIBLE);
		fadeout.setDuration(HALF_A_SECOND);
		return fadeout;
	}

	public static Animation createFadeInAnimation() {
		Animation animation = new AlphaAnimation(INVISIBLE, VISIBLE);
		animation.setDuration(HALF_A_SECOND);
		return animation;
	}
}
