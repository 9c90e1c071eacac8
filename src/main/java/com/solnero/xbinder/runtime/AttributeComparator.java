/*
 * Orders attributes for canonical output by namespace URI, then by local name, using String
 * ordering.
 */
package com.solnero.xbinder.runtime;

import java.util.Comparator;

class AttributeComparator implements Comparator {
	AttributeComparator() {
	}

	@Override
	public int compare(Object ob1, Object ob2) {
		XBAttributeBase a1 = (XBAttributeBase) ob1;
		XBAttributeBase a2 = (XBAttributeBase) ob2;
		// An empty URI sorts before any non-empty one.
		int r = a1.getNsUri().compareTo(a2.getNsUri());
		if (r != 0) {
			return r;
		}
		else {
			return a1.getName().compareTo(a2.getName());
		}
	}
}
