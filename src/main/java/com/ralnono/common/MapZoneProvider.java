package com.ralnono.common;

import android.util.SparseArray;

/**
 * Interface providing maps and zones.
 */
public interface MapZoneProvider {

	/**
	 * Get the map root.
	 * @return The map root.
	 */
	IMapData getMapRoot();

	/**
	 * Update the current root in function of id parameter and update the map collection. 
	 * @param id Id of the new map root.
	 */
	void setMapRoot(int id);

	/**
	 * Set the maps.
	 * @param data SparseArray of map and picto object. 
	 */
	void setMaps(SparseArray<? extends IMapData> data);

	/**
	 * Set the zones.
	 * @param data SparseArray of zones objects.
	 */
	void setZones(SparseArray<? extends IZone> data);

	/**
	 * Extract a specific map or picto object.
	 * @param id Identifier of the map or picto.
	 * @return the specific map zone.
	 */
	IMapData getMap(int id);

	/**
	 * Return the sparse array of map and picto data.
	 * @return SparseArray of map and picto object.
	 */
	SparseArray<? extends IMapData> getMaps();

	/**
	 * Return the sparse array of zones data.
	 * @return the sparse array of zones.
	 */
	SparseArray<? extends IZone> getZones();

	/**
	 * Extract a specific zone for a given Id.
	 * @param id The id of the zone to search.
	 * @return The zone found.
	 */
	IZone getZone(int id);

}
