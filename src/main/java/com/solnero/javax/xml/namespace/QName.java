package com.solnero.javax.xml.namespace;

/**
 * A qualified name: namespace URI, local part and the prefix suggested for writing it.
 */
public class QName {
	private final String namespaceURI;
	private final String localPart;
	private final String prefix;

	public QName(String namespaceURI, String localPart, String prefix) {
		// The empty namespace is kept as the literal "", which the encoder tests with ==.
		this.namespaceURI = (namespaceURI == null || namespaceURI.length() == 0) ? "" : namespaceURI;
		this.localPart = localPart;
		this.prefix = (prefix == null) ? "" : prefix;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public String getLocalPart() {
		return localPart;
	}

	public String getPrefix() {
		return prefix;
	}
}
