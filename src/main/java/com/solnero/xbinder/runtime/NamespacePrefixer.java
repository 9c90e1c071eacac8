package com.solnero.xbinder.runtime;

/**
 * Gives the prefix to write for a namespace URI, binding one when none is in scope.
 * suggestedPrefix is the prefix to bind when it is free; allowDefaultNamespace true lets the
 * in-scope default namespace serve (the answer is then "").
 */
public interface NamespacePrefixer {
	String getPrefix(String nsUri, String suggestedPrefix, boolean allowDefaultNamespace);
}
