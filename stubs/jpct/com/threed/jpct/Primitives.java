// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

/**
 * Ready-made meshes, centred on the object-space origin.
 */
public class Primitives {

	/**
	 * A square in the x/y plane made of quads x quads cells, each scale wide.
	 */
	public static Object3D getPlane(int quads, float scale) {
		float h = quads * scale / 2;
		return new Object3D(new float[] {-h, -h, 0, h, -h, 0, h, h, 0, -h, h, 0});
	}
}
