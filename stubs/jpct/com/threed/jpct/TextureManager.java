// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

/**
 * The textures objects refer to by name; one per process.
 */
public class TextureManager {

	private static TextureManager instance;

	private final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static synchronized TextureManager getInstance() {
		if (instance == null) {
			instance = new TextureManager();
		}
		return instance;
	}

	public synchronized boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	/** A texture added under a name already in use replaces the earlier one. */
	public synchronized void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	/** Textures are held as plain pixel arrays here, so there is nothing to pack. */
	public void compress() {
	}
}
