package com.solnero.xbinder.runtime;

/**
 * Prefix-free key of a qualified name: "{nsUri}local", or just "local" in the empty namespace.
 */
public final class XBQualifiedName {
	private XBQualifiedName() {
	}

	public static String toString(String nsUri, String localName) {
		if (nsUri == null || nsUri.length() == 0) {
			return localName;
		}
		return "{" + nsUri + "}" + localName;
	}
}
