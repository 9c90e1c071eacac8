package com.ralnono.common.net;

/**
 * A interface for image loaders
 *
 */
interface ImageLoader 
{
	/**
	 * Start the loading of an image
	 * @param pUrl The url of the image
	 * @param pCallback The callback to fill with the image
	 * @param pUseCache whether the cache should be used
	 */
	void load(String pUrl, ImageCallback pCallback, boolean pUseCache);
	/**
	 * Cancel the image loading
	 */
	void cancel();
	
}
