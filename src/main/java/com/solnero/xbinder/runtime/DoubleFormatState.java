package com.solnero.xbinder.runtime;

/**
 * Intermediate values used while formatting a double.
 */
class DoubleFormatState {

	// temporary variables used during the conversion. 
	
	// mantissa, sign and exponent.
	public double mantissa;
	public int sign;
	public int exp;
	
	public int tmp_totalDigits;
	public int tmp_integerMaxDigits;
	public int tmp_fractionDigits;
	
	// location of the '.'
	public int pointLocation;

	
	/**
	 * The format is fixed per state object. The public fields are scratch values rewritten during
	 * each conversion.
	 */
	final XBDoubleFormat format;
	
	DoubleFormatState(XBDoubleFormat format) {
		this.format = format;
	}
}
