package com.ralnono.common.utils;

import android.graphics.Color;

import com.threed.jpct.RGBColor;

/**
 * Simple class converting android.graphics.Color values to jPCT colors
 */
public class ColorUtils 
{
	/**
	 * Returns an RGBColor from an int value
	 */
	public static RGBColor toRgbColor(Integer color)
	{
		// Alpha is dropped and each channel is 0 to 255, so 0x80FF0000 gives (255, 0, 0).
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return new RGBColor(r, g, b);
	}
	
	/**
	 * Returns an RGBColor from a string value
	 */
	public static RGBColor parseRgbColor(String color)
	{
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
		// "red1".
		return ColorUtils.toRgbColor(Color.parseColor(color));
	}

}
