/*
 * Integer point that implements Interpolable, so it can serve as the value type of Transition,
 * which calls interpolate to blend a start point toward an end point.
 */
package com.ralnono.common.utils.geom;

import android.graphics.Point;

class InterpolPoint extends Point implements Interpolable<InterpolPoint> {

	public InterpolPoint() {
		super();
	}

	public InterpolPoint(int x, int y) {
		super(x, y);
	}

	public InterpolPoint(InterpolPoint src) {
		super(src.x, src.y);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof InterpolPoint)
		{
			InterpolPoint pt = (InterpolPoint) o;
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
	public InterpolPoint interpolate(InterpolPoint to, float percent)
	{
		// The int cast truncates toward zero: from x 0 to x 5 at percent 0.5 gives 2.5, stored as
		// 2, and from 0 to -5 gives -2.
		return new InterpolPoint(
				(int)((to.x - this.x) * percent + this.x),
				(int)((to.y - this.y) * percent + this.y));
	}

}
