package com.solnero.javax.xml.datatype;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An xs:duration, "-?PnYnMnDTnHnMnS": every part optional but at least one present, 'T' only
 * before a time part, a fraction only on the seconds. Serialized as its lexical form
 * (SerializedValue).
 */
public class XmlDuration implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String lexical;
	/** 1 or -1. */
	final int sign;
	/** Years, months, days, hours, minutes; null where absent. */
	final BigInteger[] parts = new BigInteger[5];
	final BigDecimal seconds;

	public XmlDuration(String lexical) {
		this.lexical = lexical;
		int pos = 0;
		int len = lexical.length();
		sign = (len > 0 && lexical.charAt(0) == '-') ? -1 : 1;
		if (sign < 0) {
			pos++;
		}
		if (pos >= len || lexical.charAt(pos++) != 'P') {
			throw new IllegalArgumentException(lexical);
		}
		String designators = "YMDTHMS";
		int next = 0;			// index in designators of the next part allowed
		boolean inTime = false, any = false, timeAny = false;
		BigDecimal sec = null;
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
			if (d == 6) {
				sec = new BigDecimal(number);
			} else {
				if (number.indexOf('.') >= 0) {
					throw new IllegalArgumentException(lexical);
				}
				parts[d > 3 ? d - 1 : d] = new BigInteger(number);
			}
			any = true;
			timeAny |= inTime;
		}
		if (!any || (inTime && !timeAny)) {
			throw new IllegalArgumentException(lexical);
		}
		seconds = sec;
	}

	@Override
	public String toString() {
		return lexical;
	}

	private Object writeReplace() throws ObjectStreamException {
		return new SerializedValue(lexical);
	}
}
