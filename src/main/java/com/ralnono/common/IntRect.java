package com.ralnono.common;

/**
 * Wrapper for a rectangle with Integers.
 */
public class IntRect {
	
	/** Top side of the rect */
	public int top;
	/** Left side of the rect */
	public int left;
	/** Bottom side of the rect */
	public int bottom;
	/** Right side of the rect */
	public int right;
	
	/**
	 * Default constructor.
	 * @param left Left side of the rect
	 * @param top Top side of the rect
	 * @param right Right side of the rect
	 * @param bottom Bottom side of the rect
	 */
	public IntRect(int left, int top, int right, int bottom) {
		// The arguments run left, top, right, bottom, unlike the field order. No ordering is
		// checked; values are stored as given.
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
}
