package com.ralnono.common;

import com.ralnono.common.utils.geom.GeoMatrix;

/**
 * Common interface for Maps.
 */
public interface IMapData {
	
	/**
	 * Get the identifier of the map.
	 * @return The identifier of the map.
	 */
	int getId();
	
	/**
	 * Get the name of the map.
	 * @return The name of the map.
	 */
	String getName();
	
	/**
	 * Get the debug status of the map.
	 * @return The debug status of the map.
	 */
	boolean isDebugMap();
	
	/**
	 * Get the display index of the map.
	 * @return The display index of the map.
	 */
	int getSortIndex();
	
	/**
	 * Get the orientation status of the map.
	 * @return The orientation status of the map.
	 */
	boolean isOriented();
	
	/**
	 * Get the azimuth of the map.
	 * @return The azimuth of the map.
	 */
	float getAzimuth();
	
	/**
	 * Get the georeferenced status of the map.
	 * @return The georeferencing status of the map.
	 */
	boolean isGeoreferenced();
	
	/**
	 * Get the matrix data of the map.
	 * @return The matrix data of the map.
	 */
	GeoMatrix getGeoMatrix();
	
	/**
	 * Get the type identifier of the map.
	 * @return The type identifier of the map.
	 */
	Integer getTypeId();
	
	/**
	 * Get the floor of the map.
	 * @return The floor of the map.
	 */
	Integer getFloor();
	
	/**
	 * Get the floor name of the map.
	 * @return The floor name of the map.
	 */
	String getFloorName();
	
	/**
	 * Get the scale of the map.
	 * @return The scale of the map.
	 */
	float getMapScale();
	
}
