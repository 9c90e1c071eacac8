package com.ralnono.common.utils.geom;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.List;

/**
 * Class containing various geometry computations
 * 
 *
 */
public class GeometryUtils
{

	/**
	 * @param poly Polygon to test
	 * @param pt point to test
	 * @return TRUE if the point is inside the polygon, not on it's border
	 */
	static public boolean isInsidePolygon(List<PointF> poly, PointF pt)
	{
		int i;
		int c = 0;
		PointF v1, v2;

		// Removes the degenerated case for a point
		if (poly.size() > 2)
		{
			// Even-odd rule: count the edges crossed by a ray toward +x, where an odd count means
			// inside. Fewer than three points never count as inside.
			for (i = 0; i < poly.size() - 1; i++)
			{

				if (rayCrossesSegment(pt, poly.get(i), poly.get(i + 1)))
				{
					c++;
				}
			}

			v1 = poly.get(poly.size() - 1);
			v2 = poly.get(0);
			// The closing edge is skipped when the list already repeats its first point, so that
			// edge is not counted twice.
			if (!v1.equals(v2.x, v2.y) && rayCrossesSegment(pt, v1, v2))
			{
				c++;
			}
		}

		if ((c & 1) != 0)
		{
			return true;
		} else
		{
			return false;
		}
	}


	/**
	 * Integer overload of the same even-odd test.
	 */
	static public boolean isInsidePolygon(List<Point> poly, Point pt)
	{
		int i;
		int c = 0;
		Point v1, v2;

		// Removes the degenerated case for a point
		if (poly.size() > 2)
		{
			for (i = 0; i < poly.size() - 1; i++)
			{

				if (rayCrossesSegment(pt, poly.get(i), poly.get(i + 1)))
				{
					c++;
				}
			}

			v1 = poly.get(poly.size() - 1);
			v2 = poly.get(0);
			if (!v1.equals(v2.x, v2.y) && rayCrossesSegment(pt, v1, v2))
			{
				c++;
			}
		}
		if ((c & 1) != 0)
		{
			return true;
		} else
		{
			return false;
		}
	}

	// Private method for isInsidePolygon: tells whether the horizontal ray
	// going from point towards greater x crosses the segment [a, b]
	static private boolean rayCrossesSegment(PointF point, PointF a, PointF b)
	{
		boolean crosses = false;
		// Requires one endpoint strictly above the ray's y and the other not. A vertex on the ray
		// then counts for only one of its two edges. Horizontal edges are skipped, which keeps b.y
		// - a.y nonzero below.
		if ((a.y > point.y) != (b.y > point.y))
		{
			if (a.x == b.x)
			{
				crosses = point.x < a.x;
			} else
			{
				// xCross is measured from a.x, hence the comparison with point.x - a.x.
				double xCross = (double) (point.y - a.y) * (b.x - a.x) / (b.y - a.y);
				if (point.x - a.x < xCross)
				{
					crosses = true;
				}
			}
		}
		return crosses;
	}

	// Private method for isInsidePolygon: tells whether the horizontal ray
	// going from point towards greater x crosses the segment [a, b]
	static private boolean rayCrossesSegment(Point point, Point a, Point b)
	{
		boolean crosses = false;
		if ((a.y > point.y) != (b.y > point.y))
		{
			if (a.x == b.x)
			{
				crosses = point.x < a.x;
			} else
			{
				double xCross = (double) (point.y - a.y) * (b.x - a.x) / (b.y - a.y);
				if (point.x - a.x < xCross)
				{
					crosses = true;
				}
			}
		}
		return crosses;
	}

	// Point to segment squared distance
	static public float squaredDistanceToSegment(PointF A, PointF B, PointF C)
	{
		double b_a_x = B.x - A.x;
		double b_a_y = B.y - A.y;
		double norm = b_a_x * b_a_x + b_a_y * b_a_y;
		// A zero-length segment degenerates to point distance and avoids dividing by zero.
		if (norm == 0)
		{
			return squaredDistance(A, C);
		}
		// t projects C onto line AB, and clamping it to 0..1 keeps the nearest point on the
		// segment. Example: A (0, 0), B (10, 0), C (5, 3) give t 0.5, P (5, 0) and a result of 9.
		double t = ((C.x - A.x) * b_a_x + (C.y - A.y) * b_a_y) / norm;
		PointF P;
		if (t < 0)
		{
			P = A;
		} 
		else if (t > 1)
		{
			P = B;
		} 
		else
		{
			P = new PointF((float) (A.x + t * b_a_x), (float) (A.y + t * b_a_y));
		}
		return squaredDistance(P, C);
	}

	// Point to point squared distance
	static public float squaredDistance(PointF A, PointF B)
	{
		return (A.x - B.x) * (A.x - B.x) + (A.y - B.y) * (A.y - B.y);
	}

	/** Returns a fast approximation to SQRT(x). 
	 * @param x the value to evaluate
	 * @return an approximation of SQRT(x)
	 */
	public static double approximateSqrt(double x)
	{
		// Works on the raw IEEE 754 bit pattern instead of calling Math.sqrt, so use it only where
		// an approximate result is acceptable.
		return Double.longBitsToDouble(((Double.doubleToLongBits(x) >> 32) + 1072632448) << 31);
	}

	/**
	 * Get the intersection of two lines defined by two points on each
	 * @param p1 first line point one
	 * @param p2 first line point two
	 * @param p3 second line point one
	 * @param p4 second line point two
	 * @param infiniteLines false to only accept an intersection lying on both segments
	 * @return the intersection point or null if parallel or coincident
	 */
	public static PointD lineIntersection(Point p1, Point p2, Point p3, Point p4, boolean infiniteLines)
	{
		double x1 = p1.x;
		double y1 = p1.y;
		double x2 = p2.x;
		double y2 = p2.y;
		double x3 = p3.x;
		double y3 = p3.y;
		double x4 = p4.x;
		double y4 = p4.y;

		// Zero when the direction vectors are parallel, which also covers coincident lines.
		double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

		double x,y;

		//line segments never intercept in case they are parallel or coincident
		if(denominator == 0)
		{
			return null;
		}

		x = ((x3-x4)*(x1*y2-y1*x2) - (x1-x2)*(x3*y4-y3*x4))/denominator;
		y = ((y3-y4)*(x1*y2-y1*x2) - (y1-y2)*(x3*y4-y3*x4))/denominator;

		// Endpoints count as on a segment. Both segments are bounded on x and on y, so a vertical
		// segment bounds the crossing too.
		if (!infiniteLines)
		{
			//bound check with the segments
			//case for vertical lines
			if((y < Math.min(y1, y2)) || (y > Math.max(y1, y2)) || (y < Math.min(y3, y4)) || (y > Math.max(y3, y4)))
			{
				return null;
			}
			else
			{
				if(x < Math.min(x1, x2) || x > Math.max(x1, x2))
				{
					return null;
				}
			}
			if(x < Math.min(x3, x4) || x > Math.max(x3, x4))
			{
				return null;
			}
		}

		return new PointD(x, y);
	}

	/**
	 * Compute angle between 2 lines starting at a common origin
	 * 
	 * @param origin common origin of two lines
	 * @param p1 Point on first line passing through origin
	 * @param p2 Point on second line passing through origin
	 * @return angle in degrees
	 */
	public static double angleBetween(Point origin, Point p1, Point p2)
	{

		// atan2 receives (dx, dy), so angles are measured from the +y axis toward +x. Example:
		// origin (0, 0), p1 (0, 1) and p2 (1, 0) give 90.
		double slope1 = Math.atan2(p2.x - origin.x, p2.y - origin.y);
		double slope2 = Math.atan2(p1.x - origin.x, p1.y - origin.y);

		// The difference lies within ±360 and % keeps its sign, so a single wrap brings it into
		// -180..180.
		double angle = Math.toDegrees(slope1 - slope2) % 360.0d;

		if (angle > 180.0d) {
			angle = angle - 360.0d;
		}
		else if (angle < -180.0d)
		{
			angle = 360.0d + angle;
		}
		return angle;
	}

}
