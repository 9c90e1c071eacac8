/*
 * Holds the fields every analytics event shares: an id, a numeric type code, a guid, a creation
 * timestamp and a request id. The three-argument constructor rebuilds an event from stored values
 * as given. The type-code constructors stamp the current time and take the guid from the
 * AnalyticsManager singleton, so that manager must be reachable when they run.
 */
package com.ralnono.analytics.entities;

import android.content.Context;

import com.ralnono.analytics.AnalyticsManager;

/**
 * Base event. eventType is 0 unless a type constructor or setEventType sets it, and getBytes casts
 * by that code.
 */
public class AnalyticsEvent {
    private static final String TAG = "AnalyticsAbstractEvent";
    private long eventId;
    private int eventType;
    private String guid;
    private int requestId;
    private long timestamp;

    /**
     * Copies id, timestamp and guid exactly as passed and does not consult AnalyticsManager, so a
     * restored event keeps its original time and guid.
     */
    public AnalyticsEvent(long eventId, long timestamp, String guid) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.guid = guid;
    }

    /**
     * Behaves like the int-only constructor; the timestamp is epoch milliseconds taken at
     * construction.
     */
    public AnalyticsEvent(Context context, int eventType) {
        this.eventType = eventType;
        this.timestamp = System.currentTimeMillis();
        this.guid = AnalyticsManager.getInstance().getUUID();
    }

    public AnalyticsEvent(int eventType) {
        this.eventType = eventType;
        this.timestamp = System.currentTimeMillis();
        this.guid = AnalyticsManager.getInstance().getUUID();
    }

    public String getGuid() {
        return this.guid;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The int argument is widened into the long field, so ids set here are limited to the int
     * range.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return this.eventId;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns the int field widened to long.
     */
    public long getRequestId() {
        return this.requestId;
    }
}
