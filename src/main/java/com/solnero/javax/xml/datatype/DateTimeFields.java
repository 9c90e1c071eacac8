package com.solnero.javax.xml.datatype;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The fields of an XML date/time value as XmlDateTimeParser fills them. A field never set stays
 * UNDEFINED (null for the object fields). Each setter rejects a value out of its range with
 * IllegalArgumentException, the error the parser gives for bad text.
 */
final class DateTimeFields {
	static final int UNDEFINED = Integer.MIN_VALUE;

	/** The year is bigYear when that is set, else smallYear. */
	int smallYear = UNDEFINED;
	BigInteger bigYear;
	int month = UNDEFINED;
	int day = UNDEFINED;
	int hour = UNDEFINED;
	int minute = UNDEFINED;
	int second = UNDEFINED;
	BigDecimal fractionalSecond;
	/** Offset from UTC in minutes. */
	int timezone = UNDEFINED;

	static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	private static int check(int value, int min, int max) {
		if (value < min || value > max) {
			throw new IllegalArgumentException(String.valueOf(value));
		}
		return value;
	}

	void setSmallYear(int year) {
		smallYear = year;
	}

	void setBigYear(BigInteger year) {
		bigYear = year;
	}

	/** A year that fits an int is kept as the small year. */
	void setYear(BigInteger year) {
		if (year.bitLength() < 32) {
			setSmallYear(year.intValue());
			setBigYear(null);
		} else {
			setBigYear(year);
		}
	}

	void setMonth(int month) {
		this.month = check(month, 1, 12);
	}

	void setDay(int day) {
		this.day = check(day, 1, 31);
	}

	/**
	 * Hour 24 stands for the end of the day and needs zero minutes and seconds; with validate
	 * false (the parser sets the hour before them) only the 0..24 range is checked.
	 */
	void setHour(int hour, boolean validate) {
		this.hour = check(hour, 0, 24);
		if (validate && hour == 24 && (minute > 0 || second > 0
				|| (fractionalSecond != null && fractionalSecond.signum() != 0))) {
			throw new IllegalArgumentException(String.valueOf(hour));
		}
	}

	void setMinute(int minute) {
		this.minute = check(minute, 0, 59);
	}

	/** 60 is a leap second. */
	void setSecond(int second) {
		this.second = check(second, 0, 60);
	}

	void setFractionalSecond(BigDecimal fraction) {
		if (fraction.signum() < 0 || fraction.compareTo(BigDecimal.ONE) >= 0) {
			throw new IllegalArgumentException(fraction.toString());
		}
		fractionalSecond = fraction;
	}

	/** Offsets run from -14:00 to +14:00. */
	void setTimezone(int offsetMinutes) {
		timezone = check(offsetMinutes, -14 * 60, 14 * 60);
	}
}
