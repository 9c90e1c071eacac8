package com.solnero.xbinder.runtime;

/**
 * An attribute with a plain string value.
 */
public class XBAttribute extends XBAttributeBase {
	private final String value;

	public XBAttribute(String nsUri, String name, String prefix, String value) {
		super(nsUri, name, prefix);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
