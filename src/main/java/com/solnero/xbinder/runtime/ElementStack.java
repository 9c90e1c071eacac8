package com.solnero.xbinder.runtime;

import java.util.ArrayList;

/**
 * Stack of open elements; "first" is the innermost one.
 */
class ElementStack {
	private final ArrayList items = new ArrayList();

	ElementStack() {
	}

	public void addFirst(Object o) {
		items.add(o);
	}

	public Object removeFirst() {
		return items.remove(items.size() - 1);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
