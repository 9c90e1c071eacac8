package com.solnero.xbinder.runtime;

/**
 * An element name as a fragment parser read it: its prefix ("" when none) and, when the fragment
 * itself declared the prefix, its namespace URI. Without that declaration the URI is unassigned
 * and the caller resolves the prefix against its own scope.
 */
public class XBQName {
	private final String prefix;
	private final String namespaceUri;

	/**
	 * @param namespaceUri null when the fragment does not declare the prefix
	 */
	public XBQName(String prefix, String namespaceUri) {
		// The encoder tests the empty prefix with ==, so "" is kept as the literal.
		this.prefix = (prefix == null || prefix.length() == 0) ? "" : prefix;
		this.namespaceUri = namespaceUri;
	}

	public boolean isNamespaceUriAssigned() {
		return namespaceUri != null;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getPrefix() {
		return prefix;
	}
}
