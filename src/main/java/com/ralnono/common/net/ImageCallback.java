package com.ralnono.common.net;

import android.graphics.Bitmap;

/**
 * A interface callback to receive an image from a loader 
 *
 */
interface ImageCallback 
{
    /**
     * Callback method when the image is loaded
     * @param pUrl The url used to load this image
     * @param pImage The image loaded.
     */
	void onImageLoaded(String pUrl, Bitmap pImage);
	/**
	 * If the load of the image failed
	 * @param pUrl The url used to load this image
	 */
	void onImageFailed(String pUrl);
	
}
