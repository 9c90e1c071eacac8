/*
 * Tests XBXmlEncoder writing into a byte buffer, comparing the UTF-8 text after close. The calls
 * follow document order: start document, start element, then namespaces and attributes while the
 * tag is open, then content and end element. The tests cover the default indented layout, indent
 * 0, canonical mode, prefix resolution for fragments, and the errors raised on misuse.
 */
package com.solnero.xbinder.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The encoder's fragment parser is Android's XmlPull parser, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class XBXmlEncoderTest {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * JUnit makes a new test instance per method, so each test gets its own buffer and encoder.
	 */
	private final XBXmlEncoder enc = new XBXmlEncoder(bytes);

	private String written() throws Exception {
		// Closed first so everything written reaches the buffer before it is read.
		enc.close();
		return bytes.toString("UTF-8");
	}

	@Test
	public void writesIndentedDocumentWithNamespacesEscapingAndXsiType() throws Exception {
		enc.encodeStartDocument();
		enc.encodeStartElement("root", "urn:d", "");
		enc.encodeNamespace(new XBXmlNamespace("", "urn:d"));
		enc.encodeNamespace(new XBXmlNamespace("p", "urn:p"));
		// The expected output escapes <, & and " and writes the newline as &#xA;.
		enc.encodeAttr("", "note", "", "a<b & \"c\"\n");
		enc.encodeStartElement("item", "urn:p", "p");
		enc.encodeAttr("urn:p", "id", "p", "1");
		enc.encodeAttr("urn:d", "ref", "", "r");	// a namespaced attribute is prefixed even for the default
		// The type adds xsi and t declarations to this element.
		enc.encodeXsiType(new QName("urn:t", "Kind", "t"));
		// Text escapes > as well, and writes \r as &#xD;.
		enc.encodeChars("x < y & z>\r");
		enc.encodeEndElement();
		enc.encodeStartElement("item", "urn:p", "p");	// xsi, t and ns1 were popped with the first item
		enc.encodeXsiType(new QName("urn:t", "Kind", "t"));
		enc.encodeEndElement();
		// An element with no namespace under a default namespace gets xmlns="" to undo the
		// default.
		enc.encodeStartElement("empty", "", "");
		enc.encodeEndElement();
		enc.encodeEndElement();

		// Each level indents 3 spaces; namespace declarations after the first go on new lines,
		// indented one level deeper.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root xmlns=\"urn:d\"\n"
				+ "   xmlns:p=\"urn:p\" note=\"a&lt;b &amp; &quot;c&quot;&#xA;\">\n"
				+ "   <p:item xmlns:ns1=\"urn:d\"\n"
				+ "      xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "      xmlns:t=\"urn:t\" p:id=\"1\" ns1:ref=\"r\" xsi:type=\"t:Kind\">x &lt; y &amp; z&gt;&#xD;</p:item>\n"
				+ "   <p:item xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "      xmlns:t=\"urn:t\" xsi:type=\"t:Kind\"/>\n"
				+ "   <empty xmlns=\"\"/>\n"
				+ "</root>", written());
	}

	@Test
	public void noIndentSeparatesNamespaceDeclarations() throws Exception {
		// With indent 0 there are no line breaks, and declarations are separated by single spaces.
		enc.setIndent(0);
		enc.encodeStartDocument();
		enc.encodeStartElement("order", "urn:shop", "s");
		enc.encodeNamespace(new XBXmlNamespace("s", "urn:shop"));
		enc.encodeXsiType(new QName("urn:shop", "Order", "s"));
		enc.encodeEndElement();

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:order xmlns:s=\"urn:shop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:type=\"s:Order\"/>", written());
	}

	@Test
	public void canonicalModeSortsAndWritesNoDeclarationOrEmptyTags() throws Exception {
		// Canonical mode writes no XML declaration, writes empty elements as start and end tags,
		// and sorts declarations and attributes.
		enc.setCanonicalXML(true);
		// These are declared on the root element.
		enc.setNamespaces(new XBXmlNamespace[] {
				new XBXmlNamespace("", "urn:d"), new XBXmlNamespace("s", "urn:s") });
		enc.encodeStartDocument();
		enc.encodeStartElement("r", "urn:b", "b");
		enc.encodeNamespace(new XBXmlNamespace("s", "urn:z"));	// takes s: the root-only urn:s gets ns1
		enc.encodeAttr("urn:z", "y", "s", "2");
		enc.encodeAttr("", "b", "", "1");
		enc.encodeAttr("", "a", "", "0");
		enc.encodeStartElement("e", "urn:d", "");
		enc.encodeAttr("urn:s", "k", "s", "v");
		enc.encodeEndElement();
		enc.encodeStartElement("t", "", "");
		// A type in no namespace is written as the bare local name, "int".
		enc.encodeXsiType(new QName("", "int", ""));
		enc.encodeChars("x");
		enc.encodeEndElement();
		enc.encodeEndElement();

		// Declarations are sorted with the default first, then by prefix; attributes a and b come
		// before s:y.
		assertEquals("<b:r xmlns=\"urn:d\" xmlns:b=\"urn:b\" xmlns:ns1=\"urn:s\" xmlns:s=\"urn:z\""
				+ " a=\"0\" b=\"1\" s:y=\"2\"><e ns1:k=\"v\"></e>"
				+ "<t xmlns=\"\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"int\">x</t>"
				+ "</b:r>", written());
	}

	@Test
	public void checkWellFormedResolvesPrefixesInScope() throws Exception {
		enc.encodeStartDocument();
		enc.encodeStartElement("root", "urn:d", "");
		enc.encodeNamespace(new XBXmlNamespace("", "urn:d"));
		enc.encodeNamespace(new XBXmlNamespace("p", "urn:p"));

		// Returns the namespace URI of the fragment's prefix, resolved against the declarations in
		// scope.
		assertEquals("urn:p", enc.checkWellFormedElementAndContent("p:item"));
		// No prefix resolves to the default namespace.
		assertEquals("urn:d", enc.checkWellFormedElementAndContent("item"));
		// A declaration inside the fragment itself counts.
		assertEquals("urn:q", enc.checkWellFormedElementAndContent("<q:item xmlns:q=\"urn:q\">"));
		try {
			enc.checkWellFormedElementAndContent("q:item");
			fail();
		} catch (XBException e) {
			assertEquals("prefix not declared: q", e.getMessage());
		}
		enc.encodeEndElement();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root xmlns=\"urn:d\"\n   xmlns:p=\"urn:p\"></root>", written());
	}

	@Test
	public void misuseIsRefused() throws Exception {
		enc.encodeStartDocument();
		enc.encodeStartElement("root", "urn:p", "p");
		// Enables duplicate checks for the open element; they compare namespace and local name,
		// not prefix.
		enc.enableUniqueAttrChecking();
		enc.encodeAttr("urn:p", "a", "p", "1");
		try {	// same namespace and local name under another prefix
			enc.encodeAttr("urn:p", "a", "q", "2");
			fail();
		} catch (XBException e) {
			assertEquals("duplicate attribute: {urn:p}a", e.getMessage());
		}
		enc.encodeStartElement("child", "", "");
		enc.encodeAttr("", "a", "", "1");
		enc.encodeAttr("", "a", "", "2");	// checking was turned off by the new element
		enc.encodeNamespace(new XBXmlNamespace("n", "urn:1"));
		// The repeated prefix is only reported when the open tag is written, here by encodeChars.
		enc.encodeNamespace(new XBXmlNamespace("n", "urn:2"));
		try {
			enc.encodeChars("text");
			fail();
		} catch (XBException e) {
			assertEquals("cannot redeclare ns prefix n", e.getMessage());
		}

		XBXmlEncoder doc = new XBXmlEncoder(new ByteArrayOutputStream());
		doc.encodeStartDocument();
		doc.encodeStartElement("root", "", "");
		// The text closes the start tag, so later attributes are refused.
		doc.encodeChars("text");
		try {
			doc.encodeAttr("", "late", "", "x");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("attempt to encode attributes when tag is not open", e.getMessage());
		}
		doc.encodeEndElement();
		try {
			// Once the root has ended, no other element may start.
			doc.encodeStartElement("second", "", "");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("attempting to add second root element", e.getMessage());
		}
	}
}
