package com.solnero.xbinder.runtime;

import java.util.ArrayList;

/**
 * The prefix bindings in scope, in the order they were pushed. A prefix bound again hides its
 * older binding until popped. The xml prefix is bound from the start and never popped.
 */
public class XBXmlNamespaceContextImpl {
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

	/** Pairs prefix, URI, oldest first. */
	private final ArrayList prefixes = new ArrayList();
	private final ArrayList uris = new ArrayList();

	public XBXmlNamespaceContextImpl() {
		pushPrefix(XML_NS, "xml");
	}

	private int indexOf(String prefix) {
		for (int i = prefixes.size() - 1; i >= 0; i--) {
			if (prefixes.get(i).equals(prefix)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the URI bound to the prefix, or "" when it is unbound (the encoder tests for the
	 * literal with ==)
	 */
	public String getNamespaceURI(String prefix) {
		int i = indexOf(prefix == null ? "" : prefix);
		if (i < 0) {
			return "";
		}
		String uri = (String) uris.get(i);
		return uri.length() == 0 ? "" : uri;
	}

	public String getDefaultNamespaceURI() {
		return getNamespaceURI("");
	}

	/**
	 * @return the newest non-empty prefix still bound to nsUri, or null. The default namespace is
	 * not offered: attributes cannot use it.
	 */
	public String getExistingPrefix(String nsUri) {
		for (int i = prefixes.size() - 1; i >= 0; i--) {
			String prefix = (String) prefixes.get(i);
			if (prefix.length() != 0 && uris.get(i).equals(nsUri) && indexOf(prefix) == i) {
				return prefix;
			}
		}
		return null;
	}

	public void pushPrefix(String nsUri, String prefix) {
		prefixes.add(prefix == null ? "" : prefix);
		uris.add(nsUri == null ? "" : nsUri);
	}

	/**
	 * Binds nsUri to the suggested prefix when that is non-empty and unbound, else to the first
	 * unbound of ns1, ns2, ...
	 *
	 * @return the prefix bound
	 */
	public String pushUniquePrefix(String nsUri, String prefix) {
		String p = prefix;
		for (int n = 1; p == null || p.length() == 0 || indexOf(p) >= 0; n++) {
			p = "ns" + n;
		}
		pushPrefix(nsUri, p);
		return p;
	}

	/** Removes the newest binding of the prefix. */
	public void popPrefix(String prefix) {
		int i = indexOf(prefix);
		if (i >= 0) {
			prefixes.remove(i);
			uris.remove(i);
		}
	}
}
