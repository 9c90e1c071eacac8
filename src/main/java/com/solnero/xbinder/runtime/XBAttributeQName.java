package com.solnero.xbinder.runtime;

import javax.xml.namespace.QName;

/**
 * An attribute whose value is a QName (such as xsi:type). The value's namespace gets a prefix in
 * scope like the attribute's own, and the value is written as prefix:localPart.
 */
public class XBAttributeQName extends XBAttributeBase {
	private final QName qname;
	private String valuePrefix;

	public XBAttributeQName(String name, String nsUri, String prefix, QName value) {
		super(nsUri, name, prefix);
		this.qname = value;
		this.valuePrefix = value.getPrefix();
	}

	@Override
	public void assignNamespacePrefixes(NamespacePrefixer prefixer) {
		super.assignNamespacePrefixes(prefixer);
		// Passed false like the attribute name, so a namespaced value is always prefixed. A value
		// in the empty namespace stays unprefixed; the encoder then resets the default namespace.
		valuePrefix = prefixer.getPrefix(qname.getNamespaceURI(), valuePrefix, false);
	}

	@Override
	public String getValue() {
		if (valuePrefix.length() == 0) {
			return qname.getLocalPart();
		}
		return valuePrefix + ":" + qname.getLocalPart();
	}
}
