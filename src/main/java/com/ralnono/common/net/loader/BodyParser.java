package com.ralnono.common.net.loader;

import java.io.InputStream;

/**
 * Parses the body of a reply.
 */
public interface BodyParser
{
	/**
	 * @param pStream The body
	 * @return True when the body was parsed
	 */
	boolean parse(InputStream pStream);
}
