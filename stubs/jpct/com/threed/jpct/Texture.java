// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

import android.graphics.Bitmap;

/**
 * The pixels of a bitmap, copied when the texture is made.
 */
public class Texture {

	private final int width;
	private final int height;
	private final int[] pixels;

	/**
	 * @param bitmap the image
	 * @param useAlpha false to make every pixel opaque
	 */
	public Texture(Bitmap bitmap, boolean useAlpha) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (!useAlpha) {
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] |= 0xFF000000;
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The ARGB colour at this pixel. */
	public int getPixel(int x, int y) {
		return pixels[y * width + x];
	}
}
