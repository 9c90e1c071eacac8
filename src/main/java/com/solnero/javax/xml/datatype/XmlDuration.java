package com.solnero.javax.xml.datatype;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An xs:duration, "-?PnYnMnDTnHnMnS": every part optional but at least one present, 'T' only
 * before a time part, a fraction only on the seconds. Serialized as its lexical form
 * (SerializedValue).
 */
public class XmlDuration implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String lexical;

	public XmlDuration(String lexical) {
		this.lexical = lexical;
		int pos = 0;
		int len = lexical.length();
		if (len > 0 && lexical.charAt(0) == '-') {
			pos++;
		}
		if (pos >= len || lexical.charAt(pos++) != 'P') {
			throw new IllegalArgumentException(lexical);
		}
		String designators = "YMDTHMS";
		int next = 0;			// index in designators of the next part allowed
		boolean inTime = false, any = false, timeAny = false;
		while (pos < len) {
			if (lexical.charAt(pos) == 'T' && !inTime) {
				inTime = true;
				next = 4;
				pos++;
				continue;
			}
			int start = pos;
			while (pos < len && (DateTimeFields.isDigit(lexical.charAt(pos)) || lexical.charAt(pos) == '.')) {
				pos++;
			}
			if (pos == start || pos == len) {
				throw new IllegalArgumentException(lexical);
			}
			String number = lexical.substring(start, pos);
			int d = designators.indexOf(lexical.charAt(pos++), inTime ? 4 : 0);
			if (d < next || d == 3 || (!inTime && d > 3)) {
				throw new IllegalArgumentException(lexical);
			}
			next = d + 1;
			// Only the seconds may have a fraction; each number must be well formed.
			if (d == 6) {
				new BigDecimal(number);
			} else if (number.indexOf('.') >= 0) {
				throw new IllegalArgumentException(lexical);
			}
			any = true;
			timeAny |= inTime;
		}
		if (!any || (inTime && !timeAny)) {
			throw new IllegalArgumentException(lexical);
		}
	}

	@Override
	public String toString() {
		return lexical;
	}

	private Object writeReplace() throws ObjectStreamException {
		return new SerializedValue(lexical);
	}
}
