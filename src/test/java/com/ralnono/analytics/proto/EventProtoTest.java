/*
 * Checks the generated Event message: a complete event survives a round trip through bytes, and a
 * missing required field is rejected by both build and parseFrom.
 */
package com.ralnono.analytics.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import org.junit.Test;

public class EventProtoTest {

    @Test
    public void eventRoundTripsThroughBytes() throws Exception {
        // The non-ASCII value checks that strings keep their characters through encoding and
        // decoding.
        EventProto.Event event = EventProto.Event.newBuilder()
                .setTimestamp(1700000000123L).setName("map.open").setValue("étage 2").build();

        EventProto.Event parsed = EventProto.Event.parseFrom(event.toByteArray());

        assertEquals(1700000000123L, parsed.getTimestamp());
        assertEquals("map.open", parsed.getName());
        assertEquals("étage 2", parsed.getValue());
        // Re-serializing the parsed event gives the same size as the original, so no field was
        // lost or added.
        assertEquals(event.getSerializedSize(), parsed.toByteArray().length);
    }

    @Test
    public void missingRequiredFieldFailsBuildAndParse() {
        EventProto.Event.Builder noValue = EventProto.Event.newBuilder().setTimestamp(5L).setName("n");
        assertFalse(noValue.isInitialized());
        try {
            noValue.build();
            fail("build without value");
        } catch (UninitializedMessageException expected) {
        }
        // buildPartial skips the required-field check, producing bytes without a value for
        // parseFrom to reject.
        byte[] partial = noValue.buildPartial().toByteArray();
        try {
            EventProto.Event.parseFrom(partial);
            fail("parse without value");
        } catch (InvalidProtocolBufferException expected) {
        }
    }
}
