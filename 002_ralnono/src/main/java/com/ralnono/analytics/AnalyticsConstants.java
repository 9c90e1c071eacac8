package com.ralnono.analytics;

/**
 * Device type labels, error messages, run-state codes and event names shared by the analytics
 * code.
 */
public class AnalyticsConstants 
{
	public static final String DEVICE_TYPE_TABLET = "Tablet";
	public static final String DEVICE_TYPE_PHONE = "Phone";
	
	// ERROR
	public static final String ERROR_CONTEXT_NULL = "The context is null";
	public static final String ERROR_THREAD_START = "could not start analytics thread";
	
	/**
	 * These three int codes must stay distinct so that a stored state maps to exactly one meaning.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_DONE = 2;
	
	// EVENTS
	public static final String EVENT_ITI = "IS_ITI";
	public static final String EVENT_ZONE_CLICK = "IS_ZON_CLICK";
	public static final String EVENT_MAP_CHANGE = "IS_MAP_CHANGE";
	public static final String EVENT_SRCH_ENTRIES = "IS_SRCH_ENTRIES";
	public static final String EVENT_SRCH_ENTRIES_KEYWORDS = "IS_SRCH_ENTRIES_KEYWORDS";
	public static final String EVENT_SRCH_ENTRIES_NAME = "IS_SRCH_ENTRIES_NAME";
	public static final String EVENT_SRCH_ENTRIES_CATEG = "IS_SRCH_ENTRIES_CATEG";
	public static final String EVENT_SRCH_ENTRIES_POIS = "IS_SRCH_ENTRIES_POIS";
	public static final String EVENT_GEO_FENCE = "IS_GEO_FENCE";
	public static final String EVENT_LOC_START = "IS_LOC_START";
	public static final String EVENT_LOC_STOP = "IS_LOC_STOP";
	public static final String EVENT_MISSING_BEACON = "IS_MISSING_BEACON";
}
