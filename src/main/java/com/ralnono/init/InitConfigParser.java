/*
 * Reads the init service's XML settings from a stream. parse walks the document once and stores
 * the language, four URLs and one PackageDescriptor per package tag. The getters then return those
 * values. Until parse has run, the getters return null and an empty stack.
 */
package com.ralnono.init;

import android.util.Xml;

import com.ralnono.common.net.loader.BodyParser;
import com.ralnono.common.utils.Log;

import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the XML config answered by the init service:
 * <pre>
 * &lt;initConfig lang="en"&gt;
 *   &lt;lbsUrl&gt;...&lt;/lbsUrl&gt;
 *   &lt;contentUrl&gt;...&lt;/contentUrl&gt;
 *   &lt;mapsUrl&gt;...&lt;/mapsUrl&gt;
 *   &lt;analyticsUrl&gt;...&lt;/analyticsUrl&gt;
 *   &lt;package type="Full" version="3" url="..." md5="..." size="1234" fileName="full.zip"/&gt;
 * &lt;/initConfig&gt;
 * </pre>
 */
class InitConfigParser implements BodyParser {
	
	private String lang;
	private String lbsUrl;
	private String contentUrl;
	private String mapsUrl;
	private String analyticsUrl;
	/**
	 * Descriptors are pushed in document order, so the last package tag ends up on top.
	 */
	private final Stack<PackageDescriptor> packages = new Stack<PackageDescriptor>();
	
	@Override
	public boolean parse(InputStream pStream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(pStream, null);
			boolean root = false;
			// Only start tags are handled. The tags of unknown elements are skipped, but their
			// child tags are still visited, so a known tag is found at any depth.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if ("initConfig".equals(name)) {
					root = true;
					lang = parser.getAttributeValue(null, "lang");
				} else if ("lbsUrl".equals(name)) {
					lbsUrl = parser.nextText();
				} else if ("contentUrl".equals(name)) {
					contentUrl = parser.nextText();
				} else if ("mapsUrl".equals(name)) {
					mapsUrl = parser.nextText();
				} else if ("analyticsUrl".equals(name)) {
					analyticsUrl = parser.nextText();
				} else if ("package".equals(name)) {
					// A missing or non-numeric version or size makes parseInt or parseLong throw.
					// The catch below then returns false, and any packages pushed earlier stay on
					// the stack.
					packages.push(new PackageDescriptor(
							EPackageType.fromKey(parser.getAttributeValue(null, "type")),
							Integer.parseInt(parser.getAttributeValue(null, "version")),
							parser.getAttributeValue(null, "url"),
							parser.getAttributeValue(null, "md5"),
							Long.parseLong(parser.getAttributeValue(null, "size")),
							parser.getAttributeValue(null, "fileName")));
				}
			}
			// Success needs an initConfig tag carrying a lang attribute; the URLs and packages are
			// optional. For example, <initConfig lang="en"/> returns true, with every URL null and
			// no packages.
			return root && lang != null;
		} catch (Exception e) {
			Log.d("Init", "Unable to parse the init config", e);
			// Any reading or number error ends the parse as a failure instead of propagating.
			return false;
		}
	}
	
	public String getLang() {
		return lang;
	}
	
	public String getLbsUrl() {
		return lbsUrl;
	}
	
	public String getContentUrl() {
		return contentUrl;
	}
	
	public String getMapsUrl() {
		return mapsUrl;
	}
	
	public String getAnalyticsUrl() {
		return analyticsUrl;
	}
	
	public Stack<PackageDescriptor> getPackages() {
		return packages;
	}
}
