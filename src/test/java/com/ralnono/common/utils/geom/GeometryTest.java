/*
 * Tests the map geometry: an affine matrix from map meters to latitude/longitude and back, Parcel
 * round trips of Position, even-odd point-in-polygon for float and int points, segment
 * intersection, distance to a segment, angles and Transition interpolation. Robolectric supplies
 * the Android Point, PointF and Parcel classes these use.
 */
package com.ralnono.common.utils.geom;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    @Test
    public void mapPointGoesToLatLongAndBackThroughAParcel() {
        GeoMatrix m = new GeoMatrix(1e-5, 2e-6, -3e-6, 1.2e-5, 48.85, 2.35);
        // The expected x works out as 2.35 - 3e-6*120.5 - 1.2e-5*40.25 = 2.35 - 0.0003615 -
        // 0.000483 = 2.3491555.
        PointD ll = m.toLatLong(120.5, -40.25);
        // x carries the offset2 side (longitude), y the offset1 side (latitude).
        assertEquals(2.35 - 3e-6 * 120.5 + 1.2e-5 * -40.25, ll.x, 1e-12);
        // The inverse takes latitude first and longitude second, hence y and then x, and must
        // return the original meters to within 1e-6.
        PointD meters = m.toMetersFromLatLong(ll.y, ll.x);
        assertEquals(120.5, meters.x, 1e-6);
        assertEquals(-40.25, meters.y, 1e-6);
        // Converting a span of 10 meters along x to latitude/longitude and back must give 10 and
        // 0.
        PointD span = m.spanToLatLongFromMeter(10, 0);
        PointD back = m.spanToMeterFromLatLong(span.y, span.x);
        assertEquals(10, back.x, 1e-9);
        assertEquals(0, back.y, 1e-9);

        Position pos = new Position(7, meters);
        Parcel p = Parcel.obtain();
        // The parcel is rewound to position 0 before reading; the copy is a different object but
        // equal, and equality includes the map id.
        p.writeParcelable(pos, 0);
        p.setDataPosition(0);
        Position read = p.readParcelable(Position.class.getClassLoader());
        p.recycle();
        assertNotSame(pos, read);
        assertEquals(pos, read);
        assertEquals(7, read.getMapID());
        assertFalse(read.equals(new Position(8, meters)));
    }

    /**
     * Pairs the values into x,y points; an odd trailing value is dropped by the integer division.
     */
    private static List<PointF> poly(float... xy) {
        PointF[] pts = new PointF[xy.length / 2];
        for (int i = 0; i < pts.length; i++) pts[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        return Arrays.asList(pts);
    }

    @Test
    public void polygonInsideUsesEvenOddAndCountsAVertexOnce() {
        List<PointF> diamond = poly(5, 0, 10, 5, 5, 10, 0, 5);
        // closed repeats the first vertex at the end, and every result must stay the same.
        List<PointF> closed = poly(5, 0, 10, 5, 5, 10, 0, 5, 5, 0);
        // The ray from these points runs through the vertices (0,5) and/or (10,5).
        for (List<PointF> d : Arrays.asList(diamond, closed)) {
            // The horizontal line y = 5 through these points meets the vertices (0,5) and (10,5),
            // where two edges join, so each such vertex must add a single crossing.
            assertTrue(GeometryUtils.isInsidePolygon(d, new PointF(2, 5)));
            assertFalse(GeometryUtils.isInsidePolygon(d, new PointF(-1, 5)));
            assertFalse(GeometryUtils.isInsidePolygon(d, new PointF(12, 5)));
        }
        // A U shape: the 30 by 30 square minus the notch between x 10 and 20 above y 10, so
        // (15,20) lies in the notch and outside.
        List<PointF> u = poly(0, 0, 30, 0, 30, 30, 20, 30, 20, 10, 10, 10, 10, 30, 0, 30);
        assertTrue(GeometryUtils.isInsidePolygon(u, new PointF(5, 20)));
        assertTrue(GeometryUtils.isInsidePolygon(u, new PointF(25, 5)));
        assertFalse(GeometryUtils.isInsidePolygon(u, new PointF(15, 20)));
        // Two vertices enclose no area, so no point is inside.
        assertFalse(GeometryUtils.isInsidePolygon(poly(0, 0, 10, 10), new PointF(5, 5)));
        // The Point overload follows the same rule for integer coordinates.
        List<Point> square = Arrays.asList(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10));
        assertTrue(GeometryUtils.isInsidePolygon(square, new Point(5, 5)));
        assertFalse(GeometryUtils.isInsidePolygon(square, new Point(15, 5)));
    }

    @Test
    public void linesDistancesAndAngles() {
        Point o = new Point(0, 0), d = new Point(10, 10), a = new Point(0, 10), b = new Point(10, 0);
        // The diagonals of the 10 by 10 square cross at (5,5).
        assertEquals(new PointD(5, 5), GeometryUtils.lineIntersection(o, d, a, b, false));
        // Both lines have slope 1, so they are parallel and give null even with the flag set.
        assertNull(GeometryUtils.lineIntersection(o, d, new Point(0, 1), new Point(10, 11), true));
        Point shortEnd = new Point(2, 2);
        // The segment (0,0)-(2,2) stops short of (5,5): with the flag false the crossing is
        // refused, and with it true a crossing beyond that segment is accepted.
        assertNull(GeometryUtils.lineIntersection(o, shortEnd, a, b, false));
        assertEquals(new PointD(5, 5), GeometryUtils.lineIntersection(o, shortEnd, a, b, true));
        // A crossing of the lines that lies off a vertical segment is refused, whichever is first.
        Point h0 = new Point(0, 0), h10 = new Point(10, 0), v20 = new Point(5, 20), v30 = new Point(5, 30);
        assertNull(GeometryUtils.lineIntersection(h0, h10, v20, v30, false));
        assertNull(GeometryUtils.lineIntersection(v20, v30, h0, h10, false));
        // Stretching the vertical segment down to y = -30 makes it cross the horizontal one at
        // (5,0), returned exactly.
        PointD t = GeometryUtils.lineIntersection(h0, h10, v20, new Point(5, -30), false);
        assertEquals(5, t.x, 0);
        assertEquals(0, t.y, 0);

        PointF s0 = new PointF(0, 0), s1 = new PointF(10, 0);
        // Above the middle of the segment the perpendicular distance is 3, squared 9.
        assertEquals(9f, GeometryUtils.squaredDistanceToSegment(s0, s1, new PointF(5, 3)), 1e-5);
        // (-3,4) lies beyond the s0 end, so the distance is to s0 itself: 3*3 + 4*4 = 25.
        assertEquals(25f, GeometryUtils.squaredDistanceToSegment(s0, s1, new PointF(-3, 4)), 1e-5);
        // A zero-length segment reduces to the distance to its single point.
        assertEquals(25f, GeometryUtils.squaredDistanceToSegment(s0, s0, new PointF(3, 4)), 1e-5);

        // The angle is measured in degrees at the first point between the rays to the other two;
        // (0,1) and (1,0) from the origin are 90 apart.
        assertEquals(90, GeometryUtils.angleBetween(new Point(0, 0), new Point(0, 1), new Point(1, 0)), 1e-9);
        // -270 wraps to 90.
        assertEquals(90, GeometryUtils.angleBetween(new Point(0, 0), new Point(1, -1), new Point(-1, -1)), 1e-9);
    }

    @Test
    public void transitionsShorterThanTheirStepsStillInterpolate() {
        Transition<InterpolPointF> t = new Transition<>(Transition.TransitionMode.TRANSITION_ACCELERATE,
                new InterpolPointF(0, 0), new InterpolPointF(4, 0), 20);
        // Halfway through a 20-step accelerating move from x 0 to 4, x is 1, matching a t*t curve:
        // 0.5*0.5*4 = 1.
        t.setPosition(10);
        assertEquals(1f, t.getValue().x, 1e-5);
        // duration 10 with the default lookup table
        t = new Transition<>(Transition.TransitionMode.TRANSITION_LOOKUP_TABLE,
                new InterpolPointF(0, 0), new InterpolPointF(4, 0), 10);
        t.setPosition(5);
        // At the middle of the default lookup table the value is halfway, x = 2.
        assertEquals(2f, t.getValue().x, 1e-5);
    }
}
