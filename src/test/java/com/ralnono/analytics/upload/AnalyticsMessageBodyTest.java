/*
 * Encodes user, generic and location analytics events through AnalyticsMessageBody and parses the
 * bytes back with the generated EventBatch parser, so every assertion checks the wire form rather
 * than the Java objects. The first test checks field by field that each event keeps its own
 * payload and site id. The second test turns on the static debug flag and checks three things:
 * site ids are negated, null generic positions are dropped and a null string is left unset. The
 * flag is shared static state, so it is reset after every test.
 */
package com.ralnono.analytics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnono.analytics.entities.AnalyticsEvent;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.analytics.entities.AnalyticsMessage;
import com.ralnono.analytics.entities.AnalyticsUserEvent;
import com.ralnono.analytics.proto.AnalyticsProtos;
import com.ralnono.common.CommonConstants;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.InitProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMessageBodyTest {

    /**
     * CommonConstants.DEBUG is static, and the second test sets it to true; resetting it after
     * every test keeps later tests on the non-debug encoding whatever order they run in.
     */
    @After
    public void resetDebug() {
        CommonConstants.DEBUG = false;
    }

    /**
     * Wraps the events in a fresh message, serialises them and parses them back; bad bytes or an
     * encoding failure surface as an exception that fails the test.
     */
    private static AnalyticsProtos.EventBatch send(AnalyticsEvent... events) throws Exception {
        AnalyticsMessage message = new AnalyticsMessage();
        message.setEvents(new ArrayList<AnalyticsEvent>(Arrays.asList(events)));
        return AnalyticsProtos.EventBatch.parseFrom(new AnalyticsMessageBody(message).getBytes());
    }

    /**
     * Builds a generic event with a fixed guid, timestamp and type, doubles 1.5 and -2.25, int1 7,
     * int2 0 and a null second string; only the two positions and the first string vary between
     * tests.
     */
    private static AnalyticsGenericEvent generic(Position pos1, Position pos2, String string1) {
        AnalyticsGenericEvent event = new AnalyticsGenericEvent(2L, 2000L, "guid-2", "poi.click",
                pos1, pos2, string1, null, 1.5, -2.25, 7, 0);
        event.setEventType(1);
        return event;
    }

    @Test
    public void batchOfUserGenericAndLocationEventsParsesBackWithEveryField() throws Exception {
        // This event brings its own site id, 42, which the batch is expected to keep unchanged in
        // e0.
        AnalyticsUserEvent user = new AnalyticsUserEvent(1L, 1000L, "guid-1", 12, "3.2.0_RC0", 42,
                "com.app/1.2", "fr", "Android", "15", "1080x1920", "Carrier", "WIFI", "Pixel", "Phone");
        AnalyticsLocationEvent location = new AnalyticsLocationEvent(3L, 3000L, "guid-3", 4.5f, 90.0f,
                3, new Position(9, -1.0, 2.0));
        location.setEventType(2);

        AnalyticsProtos.EventBatch batch = send(user,
                generic(new Position(5, 10.5, 20.25), new Position(6, 30.0, 40.0), "label"), location);
        // Generic and location events are expected to carry the site id from InitProvider instead
        // of a value of their own.
        int site = InitProvider.getInstance().getSiteId();

        assertEquals(3, batch.getEventsCount());
        AnalyticsProtos.Event e0 = batch.getEvents(0);
        assertEquals("guid-1", e0.getGuid());
        assertEquals(1000L, e0.getTimestamp());
        assertEquals(42, e0.getSiteId());
        // Each Event holds one payload kind, so the other two must be absent.
        assertFalse(e0.hasGeneric() || e0.hasLocation());
        AnalyticsProtos.UserInfo u = e0.getUser();
        // The constructor's "com.app/1.2" argument is expected in version and "3.2.0_RC0" in
        // apiVersion; comparing lists checks all ten strings at once.
        assertEquals(Arrays.asList("com.app/1.2", "3.2.0_RC0", "fr", "Android", "15", "1080x1920",
                        "Carrier", "WIFI", "Pixel", "Phone"),
                Arrays.asList(u.getVersion(), u.getApiVersion(), u.getSiteLang(), u.getPlatform(),
                        u.getOsVersion(), u.getResolution(), u.getCarrier(), u.getNetwork(),
                        u.getDeviceName(), u.getModelName()));
        assertEquals(12, u.getSiteVersion());

        AnalyticsProtos.Event e1 = batch.getEvents(1);
        assertEquals("guid-2", e1.getGuid());
        assertEquals(2000L, e1.getTimestamp());
        assertEquals(site, e1.getSiteId());
        assertFalse(e1.hasUser() || e1.hasLocation());
        AnalyticsProtos.GenericInfo g = e1.getGeneric();
        assertEquals("poi.click", g.getType());
        assertEquals(2, g.getPositionsCount());
        assertEquals(5, g.getPositions(0).getMapId());
        assertEquals(10.5, g.getPositions(0).getX(), 0);
        assertEquals(20.25, g.getPositions(0).getY(), 0);
        assertEquals(6, g.getPositions(1).getMapId());
        assertEquals(30.0, g.getPositions(1).getX(), 0);
        assertEquals(40.0, g.getPositions(1).getY(), 0);
        assertEquals("label", g.getString1());
        // The null second string from generic() is left unset rather than sent as an empty string.
        assertFalse(g.hasString2());
        assertEquals(1.5, g.getDouble1(), 0);
        assertEquals(-2.25, g.getDouble2(), 0);
        assertEquals(7, g.getInt1());
        // Unlike the null string, int2 = 0 is still written as a present field.
        assertTrue(g.hasInt2());
        assertEquals(0, g.getInt2());

        AnalyticsProtos.Event e2 = batch.getEvents(2);
        assertEquals("guid-3", e2.getGuid());
        assertEquals(3000L, e2.getTimestamp());
        assertEquals(site, e2.getSiteId());
        assertFalse(e2.hasUser() || e2.hasGeneric());
        AnalyticsProtos.LocationInfo l = e2.getLocation();
        assertEquals(4.5f, l.getAccuracy(), 0);
        assertEquals(90.0f, l.getAzimuth(), 0);
        assertEquals(3, l.getFlags());
        assertEquals(9, l.getPosition().getMapId());
        assertEquals(-1.0, l.getPosition().getX(), 0);
        assertEquals(2.0, l.getPosition().getY(), 0);
    }

    @Test
    public void debugBuildsSendSiteIdNegatedAndGenericPositionsSkipNulls() throws Exception {
        CommonConstants.DEBUG = true;
        AnalyticsUserEvent user = new AnalyticsUserEvent(1L, 1000L, "guid-1", 12, "3.2.0_RC0", 42,
                "v", "fr", "Android", "15", "1x1", "", "", "", "");

        AnalyticsProtos.EventBatch batch = send(user, generic(null, new Position(6, 30.0, 40.0), null));

        // In debug the user event's own site id 42 goes out as -42.
        assertEquals(-42, batch.getEvents(0).getSiteId());
        assertEquals(-InitProvider.getInstance().getSiteId(), batch.getEvents(1).getSiteId());
        AnalyticsProtos.GenericInfo g = batch.getEvents(1).getGeneric();
        // The null first position is dropped, so the map 6 position moves to index 0.
        assertEquals(1, g.getPositionsCount());
        assertEquals(6, g.getPositions(0).getMapId());
        // A null first string is left unset, the same way as the second string in the other test.
        assertFalse(g.hasString1());
    }
}
