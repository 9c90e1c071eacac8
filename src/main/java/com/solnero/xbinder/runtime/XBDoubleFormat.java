package com.solnero.xbinder.runtime;

/**
 * A double formatting setting. DoubleFormatState keeps one per state object; the first commit
 * uses the type only there and calls no member of it.
 */
public class XBDoubleFormat {
}
