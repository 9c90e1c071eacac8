package com.solnero.xbinder.runtime;

/**
 * An attribute of a pending start tag. Its prefix is settled only when the tag is written, by
 * assignNamespacePrefixes against the namespaces then in scope.
 */
public abstract class XBAttributeBase {
	protected final String nsUri;
	protected final String name;
	protected String prefix;

	protected XBAttributeBase(String nsUri, String name, String prefix) {
		this.nsUri = (nsUri == null) ? "" : nsUri;
		this.name = name;
		this.prefix = (prefix == null) ? "" : prefix;
	}

	public String getNsUri() {
		return nsUri;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public abstract String getValue();

	/**
	 * An unprefixed attribute is in no namespace, whatever the default is, so a namespaced
	 * attribute never takes the default namespace: allowDefaultNamespace is passed false.
	 */
	public void assignNamespacePrefixes(NamespacePrefixer prefixer) {
		prefix = prefixer.getPrefix(nsUri, prefix, false);
	}
}
