/*
 * Orders namespace declarations by prefix for canonical output, so the empty default prefix comes
 * first.
 */
package com.solnero.xbinder.runtime;

import java.util.Comparator;

class NamespaceComparator implements Comparator {
	NamespaceComparator() {
	}

	@Override
	public int compare(Object ob1, Object ob2) {
		XBXmlNamespace ns1 = (XBXmlNamespace) ob1;
		XBXmlNamespace ns2 = (XBXmlNamespace) ob2;
		return ns1.prefix.compareTo(ns2.prefix);
	}
}
