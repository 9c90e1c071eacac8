package com.solnero.xbinder.runtime;

/**
 * Lets attributes resolve prefixes through the encoder's current namespace scope.
 */
class NamespacePrefixResolver implements NamespacePrefixer {
	final XBXmlEncoder encoder;

	NamespacePrefixResolver(XBXmlEncoder enc) {
		encoder = enc;
	}

	@Override
	public String getPrefix(String nsUri, String sv, boolean isAttribute) {
		return XBXmlEncoder.resolvePrefixOf(encoder,nsUri, sv, isAttribute);
	}
}
