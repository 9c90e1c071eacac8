package com.ralnono.common.net;

import java.io.InputStream;

/**
 * Receives the reply of an HttpRequest.
 */
public interface ResponseHandler
{
	/**
	 * Reads the body of a successful reply (200 or 204).
	 * @param pStream The body
	 * @return True when the body was read
	 */
	boolean parseBody(InputStream pStream);

	/**
	 * Reads the body of an error reply.
	 * @param pStream The body, or null when the reply has none
	 * @param pHttpResponseCode The HTTP status code
	 * @return True when the error body was read
	 */
	boolean parseError(InputStream pStream, int pHttpResponseCode);
}
