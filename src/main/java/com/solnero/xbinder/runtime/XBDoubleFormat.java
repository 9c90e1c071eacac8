package com.solnero.xbinder.runtime;

/**
 * A double formatting setting. DoubleFormatState keeps one per state object; nothing calls a
 * member of it.
 */
public class XBDoubleFormat {
}
