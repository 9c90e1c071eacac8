// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct.util;

import com.threed.jpct.Object3D;

/**
 * More ready-made meshes, centred on the object-space origin.
 */
public class ExtendedPrimitives {

	/** A cube whose edges are size long. */
	public static Object3D createCube(float size) {
		float h = size / 2;
		float[] v = new float[24];
		for (int i = 0; i < 8; i++) {
			v[i * 3] = (i & 1) == 0 ? -h : h;
			v[i * 3 + 1] = (i & 2) == 0 ? -h : h;
			v[i * 3 + 2] = (i & 4) == 0 ? -h : h;
		}
		return new Object3D(v);
	}
}
