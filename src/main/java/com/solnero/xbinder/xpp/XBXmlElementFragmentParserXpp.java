package com.solnero.xbinder.xpp;

import com.solnero.xbinder.runtime.XBQName;
import com.solnero.xbinder.runtime.XBXmlElementFragmentParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Fragment parser on the platform's XmlPull parser. A bare name is read as an empty element of
 * that name; a fragment starting with '&lt;' is read up to its first start tag. The parser does
 * not process namespaces, so an undeclared prefix is not an error here: the element's own xmlns
 * attribute for its prefix, when present, assigns the URI.
 */
public class XBXmlElementFragmentParserXpp implements XBXmlElementFragmentParser {
	private final XmlPullParserFactory factory;

	public XBXmlElementFragmentParserXpp() throws XmlPullParserException {
		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
	}

	@Override
	public XBQName parse(String fragment) throws IOException {
		String text = fragment.trim();
		if (!text.startsWith("<")) {
			text = "<" + text + "/>";
		}
		try {
			// A parser per call: one instance of this class serves every encoder.
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(text));
			int event = parser.next();
			while (event != XmlPullParser.START_TAG) {
				if (event == XmlPullParser.END_DOCUMENT) {
					throw new IOException("no element in: " + fragment);
				}
				event = parser.next();
			}
			String name = parser.getName();
			int colon = name.indexOf(':');
			String prefix = (colon < 0) ? "" : name.substring(0, colon);
			String declaration = (colon < 0) ? "xmlns" : "xmlns:" + prefix;
			return new XBQName(prefix, parser.getAttributeValue(null, declaration));
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
