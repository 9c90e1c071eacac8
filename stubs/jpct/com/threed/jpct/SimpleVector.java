// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

/**
 * A 3D vector with public components.
 */
public class SimpleVector {

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(double x, double y, double z) {
		this((float) x, (float) y, (float) z);
	}

	public SimpleVector(SimpleVector from) {
		this(from.x, from.y, from.z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
