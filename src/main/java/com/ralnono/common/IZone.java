package com.ralnono.common;

import android.graphics.Canvas;
import android.graphics.Point;

import com.ralnono.common.rendertouch.IRTO;
import com.threed.jpct.World;

/**
 * Interface for Ralnono data zone.
 */
public interface IZone {
	
	/**
	 * Get the identifier of the zone.
	 * @return The identifier of the zone.
	 */
	int getID();
	
	/**
	 * Get the identifier of the map which contains this zone.
	 * @return The map identifier.
	 */
	int getMapID();
	
	/**
	 * Draw the zone.
	 * @param canvas Canvas.
	 * @param scale Zoom scale.
	 * @param offset Offset to apply before scaling the zone.
	 * @param rpxSize Size of a pixel for a 160dpi screen.
	 * @param rotation Rotation.
	 */
	void draw(Canvas canvas, double scale, Point offset, float rpxSize, IRTO rotation);
	
	/**
	 * Draw the zone (3D).
	 * @param motor The world to create 3D element.
	 * @param map The map of the zone.
	 * @param scale Zoom scale.
	 * @param rpxSize Size of a pixel for a 160dpi screen.
	 * @param rotation Rotation.
	 */
	void draw3D(World motor, IMapData map, double scale, float rpxSize, IRTO rotation);

}
