/*
 * Location event carrying a position with its accuracy, azimuth and flags under type code 2. The
 * full constructor restores a stored event with its original id, time and guid. The other two
 * constructors create a new one stamped now. toString needs position to be set, because it calls
 * position.toString() without a null check.
 */
package com.ralnono.analytics.entities;

import android.content.Context;

import com.ralnono.common.utils.geom.Position;

public class AnalyticsLocationEvent extends AnalyticsEvent {
    public static final String TAG = "AnalyticsLocationEvent";
    private float accuracy;
    private float azimuth;
    private int flags;
    private Position position;

    /**
     * Goes through the restore constructor, so the type code stays unset unless setEventType is
     * called.
     */
    public AnalyticsLocationEvent(long eventId, long timestamp, String UUID, float accuracy, float azimuth, int flags, Position position) {
        super(eventId, timestamp, UUID);
        this.accuracy = accuracy;
        this.azimuth = azimuth;
        this.flags = flags;
        this.position = position;
    }

    /**
     * Does the same as the no-argument constructor; the context is passed on to the base
     * constructor.
     */
    @Deprecated
    public AnalyticsLocationEvent(Context context) {
        super(context, 2);
    }

    public AnalyticsLocationEvent() {
        super(2);
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public float getAzimuth() {
        return this.azimuth;
    }

    public int getFlags() {
        return this.flags;
    }

    public Position getPosition() {
        return this.position;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // position must be non-null here, since it is dereferenced directly, unlike the null
        // checks in the generic event's toString.
        return new StringBuilder(" LocationEvent(accuracy = ").append(this.accuracy).append(", azimuth = ").append(this.azimuth).append(", flags = ").append(this.flags).append(", ").append(this.position.toString()).append(")").toString();
    }
}
