/*
 * Fades an ImageView's background from transparent to a given colour and back without end. One
 * animator is kept per view, so starting again or stopping cancels the one already running.
 */
package com.galritra.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes a view "breathe": its background colour fades between transparent and the given colour
 * and back, until stopped.
 */
public class BreathingViewHelper {

	private static final int DURATION = 1500;

	/**
	 * The keys are weak, so this map alone does not keep a view alive after its screen drops it.
	 */
	private static final Map<ImageView, ObjectAnimator> ANIMATORS = new WeakHashMap<ImageView, ObjectAnimator>();

	public static void setBreathingBackgroundColor(ImageView view, int color) {
		// Cancels any animator already on the view, so two animators never fight over its
		// background.
		stopBreathingBackgroundColor(view);
		ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", Color.TRANSPARENT, color);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setDuration(DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		ANIMATORS.put(view, animator);
		animator.start();
	}

	public static void stopBreathingBackgroundColor(ImageView view) {
		ObjectAnimator animator = ANIMATORS.remove(view);
		if (animator != null) {
			animator.cancel();
			// Cancelling leaves the last colour it animated to, so the background is set back to
			// transparent by hand.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
