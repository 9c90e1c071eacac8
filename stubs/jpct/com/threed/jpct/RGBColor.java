// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

/**
 * An opaque colour, each channel 0 to 255.
 */
public class RGBColor {

	private final int red;
	private final int green;
	private final int blue;

	public RGBColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
