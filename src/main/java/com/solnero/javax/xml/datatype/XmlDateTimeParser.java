package com.solnero.javax.xml.datatype;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * XML date/time format parser.
 */
final class XmlDateTimeParser {
	
	/**
	 * The fields that are filled in while parsing.
	 */
	final DateTimeFields fields;
	
	/**
	 * Lexical representation and the format.
	 */
	private final String format,text;
	private final int formatLength, textLength;
	
	/**
	 * Current read pointer to the format and text.
	 */
	private int formatPos,textPos;
	
	XmlDateTimeParser(DateTimeFields fields, String format, String text) {
		this.fields = fields;
		this.format = format;
		this.text = text;
		formatLength = format.length();
		textLength = text.length();
	}
	
	/** Parses the text and format into the fields. */
	public void parse() throws IllegalArgumentException {
		// Walks the format. A character other than '%' must appear literally in the text. A '%'
		// followed by a letter reads one field. Text left over after the format ends is rejected.
		while( formatPos<formatLength ) {
			char fch = format.charAt(formatPos++);
			
			if(fch!='%')	{
				expectChar(fch);
				continue;
			}
			
			// parse format
			switch(format.charAt(formatPos++)) {
			case 'Y' /*year*/:
				parseYear(4);
				break;
			case 'M' /*month*/:
				fields.setMonth(parseDigits(2,2));
				break;
			case 'D' /*day*/:
				fields.setDay(parseDigits(2,2));
				break;
			case 'h':	// hours
				fields.setHour(parseDigits(2,2),false);
				break;
			case 'm':	// minutes
				fields.setMinute(parseDigits(2,2));
				break;
			case 's':	// seconds
				fields.setSecond(parseDigits(2,2));
				if(peekChar()=='.')
					fields.setFractionalSecond(parseFraction());
				break;
			// The timezone is optional. 'Z' sets offset 0, and a sign reads hh:mm. Anything else
			// leaves the timezone unset and consumes nothing.
			case 'z': {
				char ch = peekChar();
				
				if(ch=='Z') {
					// this is 'Z'. tz=0
					textPos++;
					fields.setTimezone(0);
					break;
				}
				if(ch!='+' && ch!='-')	break;		// no timezone
				
				textPos++;
				int h = parseDigits(2,2);
				expectChar(':');
				int m = parseDigits(2,2);
				
				// The offset is kept in minutes; for example "-05:30" gives (5*60+30)*-1 = -330.
				fields.setTimezone( ( h*60+m )*(ch=='+'?1:-1));
				break;
			}
			
			default:
				throw new InternalError();	// unexpected
			}
		}
		
		if(textPos!=textLength) {// there's tailing string
			throw new IllegalArgumentException(text);
		}
	}
	
	/**
	 * Peeks the current character in the text.
	 * 
	 * @return
	 *      '\uFFFF' if the pointer has reached the end of string.
	 */
	private char peekChar() throws IllegalArgumentException {
		// 0xFFFF is not a digit, 'Z', sign or '.', so every caller stops at the end of text
		// without a bounds check.
		if(textPos==textLength)	return (char)0xFFFF;
		return text.charAt(textPos);
	}
	
	private char readChar() throws IllegalArgumentException {
		if(textPos==textLength)	throw new IllegalArgumentException(text);
		return text.charAt(textPos++);
	}
	
	/** Reads the specified char. */
	private void expectChar(char ch) throws IllegalArgumentException {
		if(readChar()!=ch) throw new IllegalArgumentException(text);
	}
	
	/** Reads a run of digits and extracts the value. */
	private int parseDigits(int minDigits,int maxDigits) throws IllegalArgumentException {
		int start = textPos;
		int r=0;
		while( true ) {
			char ch = peekChar();
			if(!DateTimeFields.isDigit(ch) || (textPos-start)>=maxDigits)
				break;
			
			textPos++;
			r = r*10 +ch -'0';
		}
		
		if(textPos-start<minDigits)
			throw new IllegalArgumentException(text);
		return r;
	}
	
	/** Parses "-? [0-9]+". */
	private void parseYear(int minDigits) throws IllegalArgumentException {
		
		int start = textPos;
		boolean neg = false;
		int r=0;
		
		if(peekChar()=='-') {
			textPos++;
			neg=true;
		}
		
		while( true ) {
			char ch = peekChar();
			if(!DateTimeFields.isDigit(ch)	)
				break;
			
			textPos++;
			r = r*10 +ch -'0';
		}
		
		if(textPos-start<minDigits)
			throw new IllegalArgumentException(text);
		
		// The count includes a leading '-'. Up to six characters are stored as an int, e.g.
		// "-12345". Longer years such as "1234567" go through BigInteger.
		if(textPos-start<7) {	// at most 6 characters
			if(neg)		r=-r;
			fields.setSmallYear(r);
			fields.setBigYear(null);
		} else {
			fields.setYear( new BigInteger(text.substring(start,textPos)) );
		}
	}
	
	private BigDecimal parseFraction() throws IllegalArgumentException {
		int start = textPos;
		if(peekChar()!='.')
			throw new IllegalArgumentException(text);
		textPos++;
		
		// digits
		while(DateTimeFields.isDigit(peekChar()))
			textPos++;
		// The substring keeps the leading '.', so ".250" becomes 0.250 with its trailing zero kept
		// in the scale.
		return new BigDecimal(text.substring(start,textPos));
	}
}
