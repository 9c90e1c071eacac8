/*
 * Holds shared string and integer constants for the analytics package: device type labels, error
 * message texts, three numbered modes and the identifiers of the event kinds.
 */
package com.ralnono.analytics;

public class AnalyticsConstants {
    public static final String TYPE_TABLET = "Tablet";
    public static final String TYPE_PHONE = "Phone";

    //Error Message
    public static final String MSG_CONTEXT_NULL = "The context is null";
    /**
     * Logged by AnalyticsManager.start when creating or starting the sender thread throws.
     */
    public static final String MSG_THREAD_START_FAILED = "could not start analytics thread";

    //MODES
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    //EVENTS
    public static final String EVENT_ITI = "IS_ITI";
    public static final String EVENT_ZONE_CLICK = "IS_ZON_CLICK";
    public static final String EVENT_MAP_CHANGE = "IS_MAP_CHANGE";
    public static final String EVENT_SEARCH_ENTRIES = "IS_SRCH_ENTRIES";
    public static final String EVENT_SEARCH_KEYWORDS = "IS_SRCH_ENTRIES_KEYWORDS";
    public static final String EVENT_SEARCH_NAME = "IS_SRCH_ENTRIES_NAME";
    public static final String EVENT_SEARCH_CATEG = "IS_SRCH_ENTRIES_CATEG";
    public static final String EVENT_SEARCH_POIS = "IS_SRCH_ENTRIES_POIS";
    public static final String EVENT_GEO_FENCE = "IS_GEO_FENCE";
    public static final String EVENT_LOC_START = "IS_LOC_START";
    public static final String EVENT_LOC_STOP = "IS_LOC_STOP";
    public static final String EVENT_MISSING_BEACON = "IS_MISSING_BEACON";
    public static final String EVENT_BLIND_DETECT = "IS_BLIND_DETECT";
}
