package com.amazon.myhabit.widget;

public class Cubic {

	/**
	 * Easing equation function for a cubic (t^3) easing out: decelerating from zero velocity.
	 * 
	 * @param time
	 *            Current time (in any arbitrary units, but same as duration.
	 * @param start
	 *            Starting value.
	 * @param end
	 *            Finishing value.
	 * @param duration
	 *            Duration (in any arbitrary units, but same as time).
	 * @returns Calculated value.
	 */
	public static float easeOut(float time, float start, float end, float duration) {
		// The time argument is reassigned to the normalized time minus one. With start 0, end 10,
		// duration 2 and time 1 the result is 10 * (-0.125 + 1) = 8.75.
		return end * ((time = time / duration - 1.0F) * time * time + 1) + start;
	}
}
