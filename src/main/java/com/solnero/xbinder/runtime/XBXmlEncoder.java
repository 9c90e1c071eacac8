/*
 * Writes XML through a wrapped Writer, driven by a small state machine. encodeStartDocument allows
 * a single root element. encodeStartElement opens a pending start tag, and the attributes,
 * namespace declarations and xsi:type given while it is pending are only collected. The tag is
 * written by closeStartTag once content, a child, or the end arrives. At that point
 * prepareStartTag resolves prefixes against namespaceContext, and the tag's ElementScope is either
 * pushed on elementStack or written as an empty element. encodeEndElement pops the scope together
 * with the prefixes it bound. Canonical mode drops the declaration and indentation, sorts
 * namespaces and attributes, and writes empty elements as start/end pairs.
 */
package com.solnero.xbinder.runtime;

import javax.xml.namespace.QName;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes XML to an output stream through a set of methods suited to
 * binder code generation.
 */
public class XBXmlEncoder extends Writer {
	private Writer out;
	/**
	 * Name of the system property whose value, if set, names the fragment parser class that
	 * initFragmentParser tries first.
	 */
	private static final String FRAGMENT_PARSER_CLASS = "com.solnero.xbinder.runtime.XBXmlElementFragmentParser";
	/**
	 * Default number of spaces per nesting level that writeIndent multiplies by depth.
	 */
	public static final int XMLINDENT = 3;

	/**
	 * Shared by all encoders and set once by the static initializer;
	 * checkWellFormedElementAndContent depends on it.
	 */
	private static XBXmlElementFragmentParser fragmentParser = null;

	static {
		initFragmentParser();
	}

	/**
	 * Elements whose start tag was written with content; addFirst/removeFirst make the head the
	 * innermost open element.
	 */
	private ElementStack elementStack = new ElementStack();
	/**
	 * Scope of the element whose start tag is pending; prefixes bound while resolving are recorded
	 * here so they can be unbound later.
	 */
	private ElementScope currentElement;
	private String elementName;
	private String elementUri;
	private String elementPrefix;
	/**
	 * True when the pending element has an empty URI, or when xsi:type names an empty-namespace
	 * type; it forbids a default declaration and triggers the xmlns="" reset.
	 */
	private boolean emptyNamespace;
	/**
	 * Attributes and declarations for the pending start tag; closeStartTag clears both after
	 * writing them.
	 */
	private List attributes = new ArrayList();
	private List namespaces = new ArrayList();
	/**
	 * Qualified names seen for duplicate detection; filled only while checking is on and emptied
	 * only when it is enabled.
	 */
	private Set attributeNames = new HashSet();
	/**
	 * Every encodeStartElement switches this off, so checking must be re-enabled for each element
	 * after its start call.
	 */
	private boolean uniqueAttrChecking = false;
	private boolean canonical = false;
	/**
	 * Prefix-to-URI bindings currently in scope; pushes happen while a start tag is prepared and
	 * pops happen when its element closes.
	 */
	private XBXmlNamespaceContextImpl namespaceContext = new XBXmlNamespaceContextImpl();
	/**
	 * Set by setNamespaces and applied only to the root element.
	 */
	private XBXmlNamespace[] declaredNamespaces;

	/**
	 * INITIAL lasts until encodeStartDocument and DOCUMENT until the root starts. START_TAG_OPEN
	 * marks a pending tag, CONTENT follows text, and END_TAG follows a closed element. These
	 * values are only compared for equality.
	 */
	private static final int STATE_INITIAL = 0x01;
	
	private static final int STATE_DOCUMENT = 0x02;
	
	private static final int STATE_START_TAG_OPEN = 0x04;  //<a ...
	
	private static final int STATE_CONTENT = 0x08; //for content (encodeChars())
	
	private static final int STATE_END_TAG = 0x10;  //used when closing an element
	
	private String encoding;
	
	private int state = STATE_INITIAL;

	/**
	 * Number of written, unclosed start tags; writeIndent multiplies it by indent, and zero
	 * together with STATE_DOCUMENT allows the root.
	 */
	private int depth = 0;

	private String newline;
	
	private int indent = XMLINDENT;
	
	/**
	 * Handed to each attribute so that its prefix lookups return to resolvePrefix on this encoder.
	 */
	private NamespacePrefixResolver prefixResolver =
		new NamespacePrefixResolver(this);

	private NamespaceComparator namespaceComparator =
		new NamespaceComparator();

	private AttributeComparator attributeComparator =
		new AttributeComparator();
	
	public XBXmlEncoder(OutputStream output) {
		this(output, "UTF-8");
	}
	
	/**
	 * An unsupported encoding name surfaces as an unchecked RuntimeException from the constructor.
	 */
	private static Writer createWriter(OutputStream output, String encoding) {
		try {
			return new OutputStreamWriter(output, encoding);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * The given encoding name is also written verbatim into the XML declaration; newlines are
	 * always LF.
	 */
	public XBXmlEncoder(OutputStream output, String encoding) {
		out = createWriter(output, encoding);
		this.encoding = encoding;
		newline = "\n";
	}

	/**
	 * With checking on, a second attribute with the same URI and name fails before it is stored.
	 */
	private void addAttribute(XBAttributeBase attrib) {
		if (uniqueAttrChecking) {
			String qualName = XBQualifiedName.toString(attrib.getNsUri(), attrib.getName());
			if (!attributeNames.add(qualName)) {
				throw new XBException("duplicate attribute: " + qualName);
			}
		}
		attributes.add(attrib);
	}

	/**
	 * Closes any pending start tag as having content, then parses elemName with the shared
	 * fragment parser without writing it. Returns the parsed namespace URI, or the URI its prefix
	 * maps to in the current context.
	 */
	public String checkWellFormedElementAndContent(String elemName) {
		try {
			if (state == STATE_START_TAG_OPEN) {
				closeStartTag(true);
			}
			state = STATE_CONTENT;

			XBQName qname = fragmentParser.parse(elemName);

			if (qname.isNamespaceUriAssigned()) {
				return qname.getNamespaceUri();
			} else {
				/* resolve prefix value */
				String prefix = qname.getPrefix();
				String uri = namespaceContext.getNamespaceURI(prefix);
				if ((uri == "") && (prefix != "")) {
					throw new XBException("prefix not declared: " + prefix);
				}
				return uri;
			}
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
	
	/**
	 * Returns the prefix under which nsUri is written. For example, with the default namespace
	 * already bound to U, resolving U with allowDefaultNamespace gives "". Otherwise an existing
	 * prefix is reused, or a unique prefix based on the suggestion is bound and queued for
	 * declaration.
	 */
	private String resolvePrefix(
		String nsUri, String prefix, boolean allowDefaultNamespace)
	{
		// An empty URI is written unprefixed and needs no declaration.
		if (nsUri.length() == 0) {
			return "";
		}
		//
		//  No prefix is needed when the namespace is already the default
		//  namespace in scope.
		//
		boolean useDefaultNamespace =
			(allowDefaultNamespace && namespaceContext.getDefaultNamespaceURI().equals(nsUri));

		if (!useDefaultNamespace) {
			String boundPrefix = namespaceContext.getExistingPrefix(nsUri);
			// A new binding is recorded on currentElement so popDeclaredPrefixes undoes it, and it
			// is added to namespaces so the xmlns attribute is written; this only works before
			// writeNamespaces runs.
			if (boundPrefix == null) {
				boundPrefix = namespaceContext.pushUniquePrefix(nsUri, prefix);
				currentElement.addDeclaredPrefix(boundPrefix);
				namespaces.add(new XBXmlNamespace(boundPrefix, nsUri));
			}

			return boundPrefix;
		}

		return "";
	}
	
	/**
	 * Clears earlier names so that only attributes added after this call are compared.
	 */
	public void enableUniqueAttrChecking() {
		uniqueAttrChecking = true;
		attributeNames.clear();
	}
	
	/**
	 * Attributes may only be added while a start tag is pending; they are written when the tag
	 * closes.
	 */
	public void encodeAttr(String nsUri, String name, String prefix, String val)
		throws XBException
	{
		if (state != STATE_START_TAG_OPEN) {
			throw new IllegalStateException(
				"attempt to encode attributes when tag is not open");
		}
		addAttribute(new XBAttribute(nsUri, name, prefix, val));
	}
	
	public void encodeAttrs(List attrs) throws XBException {
		if (state != STATE_START_TAG_OPEN) {
			throw new IllegalStateException(
				"attempt to encode attributes when tag is not open");
		}
		for (Iterator it = attrs.iterator(); it.hasNext();) {
			XBAttributeBase attrib = (XBAttributeBase) it.next();
			addAttribute(attrib);
		}
		
	}
	
	/**
	 * A pending start tag is first closed as having content, so this text ends up inside that
	 * element.
	 */
	public void encodeChars(String chars) {

		try {			
			if (state == STATE_START_TAG_OPEN) {
				closeStartTag(true);
			}		

			writeEscapedText(chars);
	
			state = STATE_CONTENT;
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
	
	/**
	 * Writes the text exactly as given; the caller must supply well-formed markup or escaped text.
	 */
	public void encodeCharsNoEscaping(String chars) {
		try {
			if (state == STATE_START_TAG_OPEN) {
				closeStartTag(true);
			}

			out.write(chars);
			state = STATE_CONTENT;
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
	
	/**
	 * No state check and no duplicate check here; prepareStartTag rejects a repeated prefix when
	 * the next tag is prepared.
	 */
	public void encodeNamespace(XBXmlNamespace ns) {
		namespaces.add(ns);
	}
	
	/**
	 * Only records the element; nothing is written until closeStartTag, so attributes and
	 * namespaces can still be added.
	 */
	public void encodeStartElement(
		String eltName, String nsUri, String prefix)
	{
		try {
			if (eltName == null || eltName.length() == 0) {
				throw new XBException("Missing element name");
			}

			// An already pending tag becomes the parent, written with content, which also raises
			// depth above zero.
			if (state == STATE_START_TAG_OPEN) {
				closeStartTag(true);
			}

			// At depth zero a start is allowed only directly after encodeStartDocument. Once the
			// root closes the state is END_TAG, so a second root fails, and so does a root started
			// without encodeStartDocument.
			if (depth == 0 && (state != STATE_DOCUMENT)) {
				/*
				 * Triggered for a second root element or when the
				 * document has not been started.
				 */
				throw new IllegalStateException(
					"attempting to add second root element");
			}
			
			debugLog("encodeStartElement: ", eltName);

			elementName = eltName;
			elementUri = nsUri;
			elementPrefix = prefix;
			emptyNamespace = nsUri.length() == 0;

			currentElement = new ElementScope();
			// Duplicate checking never carries over from the previous element.
			uniqueAttrChecking = false;
			state = STATE_START_TAG_OPEN;
		} catch (IOException e) {
			throw new XBException(e);
		}
	}

	/**
	 * A still-pending tag becomes an empty element, and closeStartTag(false) undoes its depth and
	 * prefixes. Otherwise the innermost open element is popped and its end tag written.
	 */
	public void encodeEndElement() {
		try {
			if (state == STATE_START_TAG_OPEN) {
				closeStartTag(false);
				state = STATE_END_TAG;
			}
			else {
				if (elementStack.isEmpty()) {
					throw new IllegalStateException(
						"encodeEndElement without matching encodeStartElement");
				}
				decrementDepth();
				// The closing tag is indented only after a child element closed, so text content
				// stays on the tag's line, as in <a>text</a>.
				if (state == STATE_END_TAG) {
					writeIndent();
				}
				if (state == STATE_START_TAG_OPEN && !canonical) {
					out.write("/>");
					popElement();
					state = STATE_END_TAG;
				}
				else {
					ElementScope elt = popElement();

					out.write("</");
					out.write(elt.qName);
					out.write('>');
					state = STATE_END_TAG;
				}
			}
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
	
	/**
	 * Adds xsi:type bound to the XML Schema instance namespace with the suggested prefix xsi; the
	 * QName value is kept for the attribute to write.
	 */
	public void encodeXsiType(QName typeQname) {
		if(state != STATE_START_TAG_OPEN) {
			throw new XBException("attempt to encode xsi:type when not on start element");
		}
		attributes.add(new XBAttributeQName("type", "http://www.w3.org/2001/XMLSchema-instance", "xsi", typeQname));
		// A type in the empty namespace marks the element as empty-namespace, so the xmlns=""
		// reset in prepareStartTag keeps an unprefixed type name out of any default namespace.
		emptyNamespace = emptyNamespace || (typeQname.getNamespaceURI() == "");
	}

	/**
	 * Also unbinds every prefix the element declared, restoring the bindings of its parent.
	 */
	private ElementScope popElement() {
		ElementScope elt = (ElementScope) elementStack.removeFirst();
		popDeclaredPrefixes(elt);
		return elt;
	}

	private void popDeclaredPrefixes(ElementScope elt) {
		if (!elt.hasDeclaredPrefixes()) {
			return;
		}

		for (Iterator it = elt.getDeclaredPrefixIter(); it.hasNext();) {
			String prefix = (String) it.next();
			namespaceContext.popPrefix(prefix);
		}
	}

	/**
	 * Zero or a negative value turns off newlines and indentation completely.
	 */
	public void setIndent(int level)
	{
		indent = level;
	}

	private void incrementDepth() {
		depth++;
	}

	/**
	 * Tries the class named by the system property first, then the StAX parser, then the XmlPull
	 * parser. Failures of the first two fall through silently; only the last raises an error, and
	 * each class needs a public no-argument constructor.
	 */
	private static void initFragmentParser() {
		//
		//  Try to use system property first if present.
		//
		try {
			String fragmentParserClass =
				System.getProperty(FRAGMENT_PARSER_CLASS);
			if (fragmentParserClass != null) {
				fragmentParser = (XBXmlElementFragmentParser)
					Class.forName(fragmentParserClass).newInstance();
				return;
			}
		}
		catch (Exception e) {
			//
			//  Ignore exception, revert to binder default class.
			//
		}

		try {
			//
			//  Then try the StAX version.
			//
			fragmentParser = (XBXmlElementFragmentParser)
				Class.forName("com.solnero.xbinder.stax.XBXmlElementFragmentParserStax")
					.newInstance();
			return;
		}
		catch (Exception e) {
			//
			//  Ignore exception, fall back to the xpp fragment parser.
			//
		}

		try {
			//
			//  Finally try the XmlPull version.
			//
			fragmentParser = (XBXmlElementFragmentParser)
				Class.forName("com.solnero.xbinder.xpp.XBXmlElementFragmentParserXpp")
					.newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException(
				"Unable to locate an implementation of com.solnero.xbinder."
					+ "runtime.XBXmlElementFragmentParser.  This probably "
					+ "means you have not included StAX or XML Pull support "
					+ "in your classpath or that you have incorrectly set the "
					+ "system property of that name.");
		}
	}

	private void decrementDepth() {
		depth--;
	}
	
	/**
	 * Canonical mode omits the XML declaration; STATE_DOCUMENT is what lets encodeStartElement
	 * accept the root.
	 */
	public void encodeStartDocument() {
		try {
			if(!canonical) {
				out.write("<?xml version=\"1.0\" encoding=\"");
				out.write(encoding);
				out.write("\"?>");
			}
			state = STATE_DOCUMENT;
		} catch (IOException e) {
			throw new XBException(e);
		}
	}

	/**
	 * For example, depth 2 with indent 3 writes a newline followed by six spaces.
	 */
	private void writeIndent() {
		if (canonical) {
			return;
		}
		try {
			if (indent > 0) {
				out.write(newline);
				int num = depth * indent;
				for (int i = 0; i < num; i++) {
					out.write(' ');
				}
			}
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
		
	/**
	 * Must run before anything of the tag is written. Explicit declarations are bound first, then
	 * root defaults and the xmlns="" reset, then the element prefix, then attribute prefixes. Each
	 * later step can reuse the earlier bindings or append new declarations.
	 */
	private void prepareStartTag() {
		 	
		// encode namespaces now, since namespace definitions must be written
		// out before any attributes, and encoding of attributes will cause
		// namespace declarations to be generated.

		if (namespaces.size() > 0) {
			Iterator iter = namespaces.iterator();
			while (iter.hasNext()) {
				XBXmlNamespace ns = (XBXmlNamespace) iter.next();

				String prefix = ns.getPrefix();
				String nsURI = ns.getURI();
				// An element in the empty namespace cannot declare a non-empty default namespace,
				// because that would move the element itself into it.
				if (prefix.length() == 0 && nsURI.length() != 0 && emptyNamespace)
					throw new XBException("cannot declare non-empty default ns here");
				// A prefix already declared on this element cannot be declared again, including
				// the empty default prefix.
				if (!currentElement.addDeclaredPrefix(prefix)) {
					if (prefix.length() == 0)
						throw new XBException("cannot redeclare default ns");
					else
						throw new XBException(
							"cannot redeclare ns prefix " + prefix);
				}
				namespaceContext.pushPrefix(nsURI, prefix);
			} // while
		} // if

		// Namespaces from setNamespaces apply only at the root, which is depth zero before the
		// root tag is written.
		if (depth == 0 && declaredNamespaces != null) {
			for (int i = 0; i < declaredNamespaces.length; i++) {
				XBXmlNamespace ns = declaredNamespaces[i];

				String prefix = ns.getPrefix();
				String nsURI = ns.getURI();
				// A default entry is skipped when the root has no namespace or already declares a
				// default itself.
				if (prefix.length() == 0) {
					// a default namespace is only declared when the element
					// is not in the empty namespace and declares none itself
					if (emptyNamespace || currentElement.isDeclared("")) {
						continue;
					}
					else {
						namespaceContext.pushPrefix(nsURI, prefix);
						currentElement.addDeclaredPrefix(prefix);
						namespaces.add(ns);
						continue;
					}
				}
				// Other entries are declared only when their URI has no prefix yet, under a unique
				// prefix derived from the given one.
				if (namespaceContext.getExistingPrefix(nsURI) == null) {
					prefix = namespaceContext.pushUniquePrefix(nsURI, prefix);
					currentElement.addDeclaredPrefix(prefix);
					namespaces.add(new XBXmlNamespace(prefix, nsURI));
				}
			}
		}
		if (emptyNamespace && namespaceContext.getDefaultNamespaceURI() != "") {
			/*
			 * The element is in the empty namespace while a default
			 * namespace is in scope, so the default namespace is reset
			 * with xmlns="".
			 */
			namespaces.add(new XBXmlNamespace("", ""));
			currentElement.addDeclaredPrefix("");
			namespaceContext.pushPrefix("", "");
		}

		// Resolving the element after the declarations lets it reuse them; passing true allows an
		// element to use the default namespace.
		this.elementPrefix = resolvePrefix(elementUri, elementPrefix, true);

		if (attributes.size() > 0) {
			Iterator iter = attributes.iterator();
			while (iter.hasNext()) {
				XBAttributeBase ab = (XBAttributeBase) iter.next();
				// Attributes resolve through prefixResolver, so any declaration they need joins
				// namespaces before writeNamespaces runs.
				ab.assignNamespacePrefixes(prefixResolver);
			}
		}
	}
	
	/**
	 * Called for every start element.
	 */
	private void debugLog(String mark, String text) {
		Diag d = Diag.instance();
		d.print(mark);
		d.println(text);
	}
	
	public void setCanonicalXML(boolean mode) {
		canonical = mode;
	}
	
	public void setNamespaces(XBXmlNamespace[] namespaces) {
		declaredNamespaces = namespaces;
	}
		
	/**
	 * The empty prefix writes an unqualified name; the value is escaped for a double-quoted
	 * attribute.
	 */
	private void writeAttribute(String prefix, String name, String value)
		throws XBException
	{
		if (state != STATE_START_TAG_OPEN) {
			throw new IllegalStateException(
				"attempt to encode attributes when tag is not open");
		}
		try {
			out.write(' ');
			if (prefix.length() != 0) {
				out.write(prefix);
				out.write(":");
			}
			out.write(name);
			out.write("=\"");
			writeEscapedAttrValue(value);
			out.write("\"");
		}
		catch (IOException e) {
			throw new XBException(e);
		}
	}
	
	/**
	 * A carriage return is written as a character reference so that line-end normalization by a
	 * parser keeps it.
	 */
	private void writeEscapedText(String str) throws IOException {
		// escapes '&', '<', '>' and carriage returns in character content
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			switch (ch) {
				case '&' : {
					out.write("&amp;");
					break;
				}

				case '<' : {
					out.write("&lt;");
					break;
				}

				case '>' : {
					out.write("&gt;");
					break;
				}
				case '\r' : {
					out.write("&#xD;");
					break;
				}
				default :	{
					out.write(ch);
					break;
				}
			}
		}
	}
	
	/**
	 * Quotes, '<' and '&' are escaped. Tab, LF and CR become character references because
	 * attribute-value normalization would otherwise turn them into spaces.
	 */
	private void writeEscapedAttrValue(String str) throws IOException {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			switch (ch) {
				case '&' :
					out.write("&amp;");
					break;

				case '\"' :
					out.write("&quot;");
					break;

				case '<' :
					out.write("&lt;");
					break;
				case '\n' :
					out.write("&#xA;");
					break;
				case '\r' :
					out.write("&#xD;");
					break;
				case '\t' :
					out.write("&#x9;");
					break;
				default :
					out.write(ch);
			}
		}
	}
	
	/**
	 * Declarations for the reserved xml prefix and namespace are never written, and pairing either
	 * one with anything else fails.
	 */
	private void writeNamespaces() {

		try {
			if (namespaces.size() == 0) {
				return;
			}

			if (canonical) {
				// Sorting by prefix puts xmlns="" before xmlns:p declarations.
				Collections.sort(namespaces, namespaceComparator);
			}

			boolean first = true;
			for (Iterator it = namespaces.iterator(); it.hasNext();) {
				XBXmlNamespace ns = (XBXmlNamespace) it.next();
				String prefix = ns.getPrefix();
				String nsURI = ns.getURI();

				if (prefix.equals("xml")) {
					if (!nsURI.equals("http://www.w3.org/XML/1998/namespace")) {
						throw new XBException(
							"Cannot assign xml prefix to a namespace other than "
								+ "http://www.w3.org/XML/1998/namespace");
					}
					continue;
				}
				else if (nsURI.equals("http://www.w3.org/XML/1998/namespace")) {
					if (!prefix.equals("xml")) {
						throw new XBException("Cannot assign namespace "
							+ "http://www.w3.org/XML/1998/namespace" + " to a prefix other than xml");
					}
					continue;
				}

				// Outside canonical mode and with an indent, each declaration after the first starts
				// a new indented line.
				if (first || canonical || indent <= 0) {
					out.write(' ');
					first = false;
				}
				else {
					writeIndent();
				}

				if (prefix == "") {
					out.write("xmlns=\"");
					writeEscapedAttrValue(nsURI);
					out.write('\"');
				}
				else {
					out.write("xmlns:");
					out.write(prefix);
					out.write("=\"");
					writeEscapedAttrValue(nsURI);
					out.write('\"');
				}
			}
		} catch (IOException e) {
			throw new XBException(e);
		}
	}
		
	/**
	 * Writes the whole start tag in order: prefixes are resolved, then the indent, the name,
	 * declarations and attributes. withContent decides between an open element and an empty one.
	 */
	private void closeStartTag(boolean withContent) throws IOException {
		if (state != STATE_START_TAG_OPEN) {
			throw new XBException("need to start element");
		}

		prepareStartTag();
		writeIndent();
		out.write('<');
		// Builds the qualified name once and stores it on the scope for the matching end tag.
		int pfxLen = elementPrefix.length();
		if (pfxLen != 0) {
			StringBuilder sb = new StringBuilder(pfxLen + elementName.length() + 1);
			sb.append(elementPrefix);
			sb.append(":");
			sb.append(elementName);
			currentElement.qName = sb.toString();
		}
		else {
			currentElement.qName = elementName;
		}

		out.write(currentElement.qName);
		// Raised before the declarations are written, so wrapped declarations are indented one
		// level deeper than the tag.
		incrementDepth();

		writeNamespaces();

		if (attributes.size() > 0) {
			if (canonical) {
				Collections.sort(attributes, attributeComparator);
			}
			Iterator iter = attributes.iterator();
			while (iter.hasNext()) {
				XBAttributeBase attrib = (XBAttributeBase) iter.next();
				writeAttribute(attrib.getPrefix(), attrib.getName(), attrib.getValue());
			}
		}
		// Cleared so the next start tag begins with no leftover attributes or declarations.
		namespaces.clear();
		attributes.clear();
		
		if (withContent) {
			// Only elements with content go on the stack; empty ones are finished here and leave
			// the stack unchanged.
			elementStack.addFirst(currentElement);
			out.write(">");
		}
		else {
			// The bindings and depth of the empty element are undone at once because no end call
			// will pop it.
			popDeclaredPrefixes(currentElement);
			// decrement is done even if canonical, 
			// because it is increased above in incrementDepth()
			decrementDepth();  
			if (!canonical) {
				out.write("/>");
			} 
			else {
				out.write("></");
				out.write(currentElement.qName);
				out.write('>');
			}
		}
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Raw Writer calls go straight to the stream, without escaping, state changes or closing a
	 * pending start tag.
	 */
	@Override
	public void write(int c) throws IOException {
		out.write(c);
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		out.write(str, off, len);
	}

	@Override
	public void write(char[] buf, int off, int len) throws IOException {
		out.write(buf, off, len);
	}

	/**
	 * Static bridge through which NamespacePrefixResolver calls the private resolvePrefix of a
	 * given encoder.
	 */
	static String resolvePrefixOf(XBXmlEncoder encoder, String nsUri, String prefix, boolean allowDefaultNamespace) {
		return encoder.resolvePrefix(nsUri, prefix, allowDefaultNamespace);
	}
}
