/*
 * Records, for each open element, the qualified name as written and the prefixes it declared, so
 * that the encoder can undo those bindings when the element closes.
 */
package com.solnero.xbinder.runtime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ElementScope {
	public String qName;
	/**
	 * Created on first use; null means that no prefix was declared.
	 */
	private Set declaredPrefixes = null;

	ElementScope() {
	}
	
	public boolean hasDeclaredPrefixes() {
		return (declaredPrefixes != null && !declaredPrefixes.isEmpty());
	}
	
	private void ensureDeclaredPrefixes() {
		if (declaredPrefixes == null) {
			declaredPrefixes = new HashSet();
		}
	}
	
	/**
	 * Returns false when the prefix is already present, which callers treat as a redeclaration.
	 */
	public boolean addDeclaredPrefix(String prefix) {
		ensureDeclaredPrefixes();
		return declaredPrefixes.add(prefix);
	}
	
	public boolean isDeclared(String prefix) {
		return (declaredPrefixes == null)? false : declaredPrefixes.contains(prefix);
	}
	
	public Iterator getDeclaredPrefixIter() {
		return declaredPrefixes.iterator();
	}
}
