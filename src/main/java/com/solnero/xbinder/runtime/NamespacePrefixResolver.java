/*
 * Lets attributes ask the owning encoder for namespace prefixes by forwarding each request to the
 * encoder's prefix resolution.
 */
package com.solnero.xbinder.runtime;

class NamespacePrefixResolver implements NamespacePrefixer {
	final XBXmlEncoder encoder;

	NamespacePrefixResolver(XBXmlEncoder enc) {
		encoder = enc;
	}

	@Override
	public String getPrefix(String nsUri, String suggestedPrefix, boolean allowDefaultNamespace) {
		return XBXmlEncoder.resolvePrefixOf(encoder,nsUri, suggestedPrefix, allowDefaultNamespace);
	}
}
