/*
 * Float point that implements Interpolable, so Transition can blend it between two points, and
 * that can also be built from an integer Point.
 */
package com.ralnono.common.utils.geom;

import android.graphics.Point;
import android.graphics.PointF;

class InterpolPointF extends PointF implements Interpolable<InterpolPointF> {

	public InterpolPointF() {
		super();
	}

	public InterpolPointF(float x, float y) {
		super(x, y);
	}

	public InterpolPointF(InterpolPointF src) {
		super(src.x, src.y);
	}

	public InterpolPointF(Point src) {
		super(src);
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Only another InterpolPointF can be equal, so a plain PointF with the same coordinates
		// compares unequal.
		if (o instanceof InterpolPointF)
		{
			InterpolPointF pt = (InterpolPointF) o;
			return this.x == pt.x && this.y == pt.y;
		}
		

		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("PointF(");
		builder.append(this.x).append(", ").append(this.y).append(")");
		return builder.toString();
	}

	@Override
	public InterpolPointF interpolate(InterpolPointF to, float percent)
	{
		// Blending is not rounded: from x 0 to x 5 at percent 0.5 gives exactly 2.5, and percent 1
		// gives to.
		return new InterpolPointF(
				(to.x - this.x) * percent + this.x,
				(to.y - this.y) * percent + this.y);
	}

}
