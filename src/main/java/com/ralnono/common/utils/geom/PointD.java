/*
 * Mutable point with double coordinates that can be compared, hashed and passed through an Android
 * Parcel.
 */
package com.ralnono.common.utils.geom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Point with double coordinates.
 */
public class PointD implements Parcelable
{
	public double x;
	public double y;

	public PointD(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(PointD src)
	{
		set(src.x, src.y);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PointD))
		{
			return false;
		}
		PointD pt = (PointD) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
		// equals consistent with the Double hash codes used in hashCode.
		return Double.compare(x, pt.x) == 0 && Double.compare(y, pt.y) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
	}

	@Override
	public String toString()
	{
		return "PointD(" + x + ", " + y + ")";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order x then y must match createFromParcel, which reads the two doubles back in that
		// order.
		dest.writeDouble(x);
		dest.writeDouble(y);
	}

	public static final Parcelable.Creator<PointD> CREATOR = new Parcelable.Creator<PointD>() {
		@Override
		public PointD createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the first readDouble becomes x, matching
			// writeToParcel.
			return new PointD(in.readDouble(), in.readDouble());
		}
		@Override
		public PointD[] newArray(int size)
		{
			return new PointD[size];
		}
	};
}
