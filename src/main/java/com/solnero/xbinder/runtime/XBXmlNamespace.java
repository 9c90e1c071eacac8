package com.solnero.xbinder.runtime;

/**
 * A namespace declaration: prefix ("" for the default namespace) bound to a URI.
 */
public class XBXmlNamespace {
	/**
	 * The encoder tests the empty prefix with ==, so "" is kept as the literal.
	 */
	public final String prefix;
	private final String uri;

	public XBXmlNamespace(String prefix, String uri) {
		this.prefix = (prefix == null || prefix.length() == 0) ? "" : prefix;
		this.uri = (uri == null) ? "" : uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uri;
	}
}
