/*
 * Checks whether a jPCT object is still registered in a world, and builds a 256×256 texture filled
 * with one color.
 */
package com.ralnono.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;
import com.threed.jpct.World;

public class RenderUtils {
	
	public static boolean isValidObject(World world, Object3D object) {
		boolean result = false;
		try {
			// Any exception thrown by the lookup is swallowed and reported as false.
			result = (world != null && object != null && object.getID() != -100 && world.getObject(object.getID()) != null);
		} catch (Exception e) {
		}
		return result;
	}

	public static Texture createColorTexture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		return new Texture(bitmap, false);
	}
}
