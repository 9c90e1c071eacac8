// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scene: holds the objects added to it, keyed by their id. Nothing is drawn.
 */
public class World {

	private final Map<Integer, Object3D> objects = new LinkedHashMap<Integer, Object3D>();

	/** Adding an object already in the world leaves it there once. */
	public synchronized void addObject(Object3D object) {
		objects.put(object.getID(), object);
	}

	/** Removing an object that is not in the world does nothing. */
	public synchronized void removeObject(Object3D object) {
		objects.remove(object.getID());
	}

	/** Returns the object with this id, or null if the world does not hold it. */
	public synchronized Object3D getObject(int id) {
		return objects.get(id);
	}

	public synchronized int getSize() {
		return objects.size();
	}
}
