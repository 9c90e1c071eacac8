package com.ralnono.common.net.loader;

/**
 * Gives the body of a POST request.
 */
public interface RequestBody
{
	/**
	 * @return The bytes to send, null when there is nothing to send
	 */
	byte[] getBytes();
}
