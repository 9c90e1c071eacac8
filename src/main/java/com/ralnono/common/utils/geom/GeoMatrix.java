package com.ralnono.common.utils.geom;

/**
 * Affine map between map meters and lat/long: H times (x, y) plus offsets. mDet is cached for the
 * inverse.
 */
public class GeoMatrix
{

	protected double mH11, mH12, mH21, mH22, mOffset1, mOffset2, mDet;
	
	/**
	 * Constructor. Computes a transformation from a point in the map (meters
	 * unit) to a coordinate
	 */
	public GeoMatrix(double h11, double h12, double h21, double h22, double offset1, double offset2)
	{
		mH11 = h11;
		mH12 = h12;
		mH21 = h21;
		mH22 = h22;
		mOffset1 = offset1;
		mOffset2 = offset2;
		mDet = mH11*mH22 - mH12*mH21;
	}
	
	/**
	 * Transform a point in meter to a latlong
	 * @param x x coordinate in the map in meter
	 * @param y y coordinate in the map in meter
	 * @return coordinate in latlong
	 */
	public PointD toLatLong(double x, double y) 
	{
		// The result's x is the component with offset2 and y the one with offset1; the inverse
		// takes them back as lng and lat. Example: identity H and zero offsets turn (3, 4) into
		// (4, 3).
		return new PointD(mH21*x + mH22*y + mOffset2, mH11*x + mH12*y + mOffset1);        
	}
	
	/**
	 * Transform a point in latlong to a point in meter
	 * @param lat latitude coordinate
	 * @param lng longitude coordinate
	 * @return coordinate in meters in the map
	 */
	public PointD toMetersFromLatLong(double lat, double lng) 
	{
		// Cramer's rule inverse. With mDet 0 the doubles divide to infinity or NaN instead of
		// throwing. Example: lat 3, lng 4 returns (3, 4).
		return new PointD((mH22*(lat-mOffset1) - mH12*(lng-mOffset2))/mDet, (mH11*(lng-mOffset2) - mH21*(lat-mOffset1))/mDet);
	}

	/**
	 * Same as toMetersFromLatLong but without translation because we use the differential transform here
	 */
	public PointD spanToMeterFromLatLong(double lat, double lng) 
	{
		return new PointD((mH22*lat - mH12*lng)/mDet, (mH11*lng - mH21*lat)/mDet);
	}
	
	/**
	 * Same as toLatLong but without translation because we use the differential transform here
	 * @param x x coordinate in the map in meter
	 * @param y y coordinate in the map in meter
	 * @return coordinate in latlong
	 */
	public PointD spanToLatLongFromMeter(double x, double y) 
	{
		return new PointD(mH21*x + mH22*y, mH11*x + mH12*y);
	}
	
}
