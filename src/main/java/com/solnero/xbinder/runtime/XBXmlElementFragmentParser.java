package com.solnero.xbinder.runtime;

import java.io.IOException;

/**
 * Reads an element name ("p:name") or a start-tag fragment ("&lt;p:name xmlns:p='...'&gt;") into
 * an XBQName. Implementations need a public no-argument constructor: XBXmlEncoder loads one by
 * class name and shares it among all encoders, so parse must be safe to call from any thread.
 */
public interface XBXmlElementFragmentParser {
	XBQName parse(String fragment) throws IOException;
}
