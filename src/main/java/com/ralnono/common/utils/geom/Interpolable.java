package com.ralnono.common.utils.geom;

/**
 * A value that can be interpolated towards another one.
 * @param <T> The type of the value
 */
interface Interpolable<T> {

	/**
	 * @param to The value to reach
	 * @param percent 0 gives this value, 1 gives to
	 * @return The interpolated value
	 */
	T interpolate(T to, float percent);
}
