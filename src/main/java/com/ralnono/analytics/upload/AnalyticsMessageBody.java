/*
 * Turns the events of one AnalyticsMessage into the payload of an upload request. getBytes walks
 * the event list in order and hands each event to convertEvent, which sets guid, timestamp and a
 * site id, then dispatches on the type code to the user, generic or location converter; generic
 * and location share convertPosition. Type codes 0, 1 and 2 must belong to AnalyticsUserEvent,
 * AnalyticsGenericEvent and AnalyticsLocationEvent objects, or the downcast throws
 * ClassCastException. The built EventBatch is serialized with the standard protobuf encoding.
 */
package com.ralnono.analytics.upload;

import com.ralnono.analytics.entities.AnalyticsEvent;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.analytics.entities.AnalyticsMessage;
import com.ralnono.analytics.entities.AnalyticsUserEvent;
import com.ralnono.analytics.proto.AnalyticsProtos;
import com.ralnono.common.CommonConstants;
import com.ralnono.common.net.loader.RequestBody;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.InitProvider;

/**
 * Serializes one AnalyticsMessage into an EventBatch protobuf body. The message must have a
 * non-null event list before getBytes is called.
 */
public class AnalyticsMessageBody implements RequestBody {
    /**
     * Held by reference; each getBytes call rebuilds the batch from the list as it is at that
     * moment.
     */
    private AnalyticsMessage message = null;

    public AnalyticsMessageBody(AnalyticsMessage message) {
        this.message = message;
    }

    @Override
    public byte[] getBytes() {
        AnalyticsProtos.EventBatch.Builder builder = AnalyticsProtos.EventBatch.newBuilder();
        // Events keep list order in the batch. An empty list gives an EventBatch with no events,
        // which serializes to a zero-length array.
        for (AnalyticsEvent event : this.message.getEvents()) {
            builder.addEvents(convertEvent(event));
        }
        byte[] bytes = builder.build().toByteArray();
        // the returned builder is not used
        AnalyticsProtos.UserInfo.newBuilder();
        return bytes;
    }

    private AnalyticsProtos.Event.Builder convertEvent(AnalyticsEvent event) {
        AnalyticsProtos.Event.Builder eventBuilder = AnalyticsProtos.Event.newBuilder();
        // guid must be non-null, since protobuf setters throw NullPointerException on null.
        eventBuilder.setGuid(event.getGuid());
        eventBuilder.setTimestamp(event.getTimestamp());
        // debug builds send the site id negated
        switch (event.getEventType()) {
            case 0:
                // User events carry their own site id, taken when the event was built. For
                // example, 42 is sent as -42 in debug builds.
                int siteID;
                AnalyticsUserEvent analyticsUserEvent = (AnalyticsUserEvent) event;
                if (CommonConstants.DEBUG) {
                    siteID = -analyticsUserEvent.getSiteId();
                } else {
                    siteID = analyticsUserEvent.getSiteId();
                }
                eventBuilder.setSiteId(siteID);
                eventBuilder.setUser(convertUserEvent(analyticsUserEvent));
                break;
            case 1:
                // Generic and location events read the site id from InitProvider when serialized,
                // not when created. So a site change between the two affects queued events.
                int siteId;
                if (CommonConstants.DEBUG) {
                    siteId = -InitProvider.getInstance().getSiteId();
                } else {
                    siteId = InitProvider.getInstance().getSiteId();
                }
                eventBuilder.setSiteId(siteId);
                eventBuilder.setGeneric(convertGenericEvent((AnalyticsGenericEvent) event));
                break;
            // siteId is the variable declared under case 1, since a switch shares one scope; it is
            // assigned here before use, so no value carries over.
            case 2:
                if (CommonConstants.DEBUG) {
                    siteId = -InitProvider.getInstance().getSiteId();
                } else {
                    siteId = InitProvider.getInstance().getSiteId();
                }
                eventBuilder.setSiteId(siteId);
                eventBuilder.setLocation(convertLocationEvent((AnalyticsLocationEvent) event));
                break;
            // Any other type code adds an event with only guid and timestamp: no site id and no
            // payload.
            default:
                break;
        }
        return eventBuilder;
    }

    private AnalyticsProtos.UserInfo.Builder convertUserEvent(AnalyticsUserEvent event) {
        // Every string is set without a null check, so each getter must return non-null. Site id
        // is not part of UserInfo; convertEvent sets it on the outer event.
        AnalyticsProtos.UserInfo.Builder builder = AnalyticsProtos.UserInfo.newBuilder();
        builder.setVersion(event.getVersion());
        builder.setApiVersion(event.getApiVersion());
        builder.setSiteVersion(event.getSiteVersion());
        builder.setSiteLang(event.getSiteLang());
        builder.setPlatform(event.getPlatform());
        builder.setOsVersion(event.getOSVersion());
        builder.setResolution(event.getResolution());
        builder.setCarrier(event.getCarrier());
        builder.setNetwork(event.getNetwork());
        builder.setDeviceName(event.getDeviceName());
        builder.setModelName(event.getModelName());
        return builder;
    }

    /**
     * Protobuf setters reject null, so the optional strings are set only when present. Doubles and
     * ints are always sent, zero included.
     */
    private AnalyticsProtos.GenericInfo.Builder convertGenericEvent(AnalyticsGenericEvent event) {
        AnalyticsProtos.GenericInfo.Builder builder = AnalyticsProtos.GenericInfo.newBuilder();
        builder.setType(event.getType());
        // Positions are appended in order, so if pos1 is null and pos2 is set, pos2 becomes the
        // only entry at index 0 and a reader can't tell which slot it came from.
        if (event.getPos1() != null) {
            builder.addPositions(convertPosition(event.getPos1()));
        }
        if (event.getPos2() != null) {
            builder.addPositions(convertPosition(event.getPos2()));
        }
        if (event.getString1() != null) {
            builder.setString1(event.getString1());
        }
        if (event.getString2() != null) {
            builder.setString2(event.getString2());
        }
        builder.setDouble1(event.getDouble1());
        builder.setDouble2(event.getDouble2());
        builder.setInt1(event.getInt1());
        builder.setInt2(event.getInt2());
        return builder;
    }

    /**
     * The position must be non-null; convertPosition dereferences it without a check.
     */
    private AnalyticsProtos.LocationInfo.Builder convertLocationEvent(AnalyticsLocationEvent event) {
        AnalyticsProtos.LocationInfo.Builder builder = AnalyticsProtos.LocationInfo.newBuilder();
        builder.setPosition(convertPosition(event.getPosition()));
        // Accuracy, azimuth and flags are always sent, zeros included.
        builder.setAccuracy(event.getAccuracy());
        builder.setAzimuth(event.getAzimuth());
        builder.setFlags(event.getFlags());
        return builder;
    }

    private AnalyticsProtos.PositionInfo.Builder convertPosition(Position position) {
        // Copies x, y and map id only; the same builder shape serves both generic positions and
        // the location fix.
        AnalyticsProtos.PositionInfo.Builder builder = AnalyticsProtos.PositionInfo.newBuilder();
        builder.setX(position.getX());
        builder.setY(position.getY());
        builder.setMapId(position.getMapID());
        return builder;
    }
}
