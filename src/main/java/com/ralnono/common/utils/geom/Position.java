package com.ralnono.common.utils.geom;

import android.os.Parcel;
import android.os.Parcelable;

/** Position : a coordinate and map id
 * 
 *
 */
public class Position implements Parcelable
{

	protected int mMapID;

	/**
	 * Owned by this position, and setters copy values into it rather than replacing it. getCoord
	 * exposes it, so changing the returned point moves the position.
	 */
	private PointD coord;


	public Position(final int mapID, final double x, final double y)
	{
		super();
		mMapID = mapID;
		this.coord = new PointD(x, y);
	}

	public Position(final int mapID, final PointD coord)
	{
		this(mapID, coord.x, coord.y);
	}

	public Position(final Position src)
	{
		// Goes through coord.x and coord.y, so the copy gets its own PointD.
		this(src.getMapID(), src.getCoord());
	}

	/**
	 * Set values from another position 
	 * @param position Position to copy values from
	 */
	public void setPosition(final Position position)
	{
		mMapID = position.mMapID;
		coord.set(position.coord);
	}

	/**
	 * Get the current map ID
	 * @return Current map ID
	 */
	public int getMapID()
	{
		return mMapID;
	}

	/**
	 * Get the coord of the position
	 * @return coordinates
	 */
	public PointD getCoord()
	{
		return coord;
	}

	/**
	 * Get the x coordinate
	 * @return x coordinate
	 */
	public double getX()
	{
		return coord.x;
	}

	/**
	 * Get the y coordinate
	 * @return y coordinate
	 */
	public double getY()
	{
		return coord.y;
	}

	/**
	 * Set the position from another one
	 * @param src Position to copy values from
	 */
	public void set(final Position src)
	{
		mMapID = src.getMapID();
		coord.set(src.getCoord().x, src.getCoord().y);
	}

	/**
	 * Set the map ID
	 * @param mapID Map ID to set
	 */
	public void setMap(final int mapID)
	{
		mMapID = mapID;
	}

	/**
	 * Set the coord
	 * @param coord Coordinate to set the position
	 */
	public void setCoord(final PointD coord)
	{
		this.coord.set(coord.x, coord.y);
	}

	/**
	 * Set the x coordinate
	 * @param x x coordinate
	 */
	public void setX(double x)
	{
		this.coord.set(x, this.coord.y);
	}

	/**
	 * Set the y coordinate
	 * @param y y ccordinate
	 */
	public void setY(double y)
	{
		this.coord.set(this.coord.x, y);
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Position))
		{
			return false;
		}
		Position position = (Position) o;
		// Coordinate equality is decided by PointD.equals.
		if (position.getMapID() == mMapID 
				&& position.getCoord().equals(coord))
		{
			return true; 
		}
		return false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Field order must match readFromParcel: map ID, then the coordinate.
		dest.writeInt(mMapID);
		dest.writeParcelable(coord, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);


	}

	public void readFromParcel(Parcel in)
	{
		mMapID = in.readInt();
		// Replaces coord with the parceled instance instead of copying into it.
		coord = in.readParcelable(PointD.class.getClassLoader());
	}

	/**
	 * Parcel looks up CREATOR to rebuild a Position. The placeholder values are overwritten by
	 * readFromParcel.
	 */
	static public final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
		public Position readPosition(Parcel in)
		{
			Position position = new Position(0, 0, 0);
			position.readFromParcel(in);
			return position;
		}
		public Position[] newPositionArray(int size) {
			return new Position[size];
		}
		@Override
		public Position createFromParcel(Parcel in)
		{
			return readPosition(in);
		}
		@Override
		public Position[] newArray(int size) {
			return newPositionArray(size);
		}
	};

	@Override
	public String toString()
	{
		return " Position(mapID = " + mMapID + ", x = " + getX() + ", y = " + getY() + ")";
	}

}
