/*
 * Checks that a PBReqLoginRoot message survives encoding to bytes and parsing back, and that
 * parsing refuses bytes lacking the second field. buildPartial skips the required-field check at
 * build time, so only parseFrom can reject the incomplete message.
 */
package com.ralnono.proto.dispatch.request.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

public class ProtoReqLoginRootTest {

    @Test
    public void loginRootRoundTripsAndNeedsBothFields() throws Exception {
        // setSecond("") makes the field present, though empty.
        ProtoReqLoginRoot.PBReqLoginRoot login = ProtoReqLoginRoot.PBReqLoginRoot.newBuilder()
                .setFirst("root").setSecond("").build();

        ProtoReqLoginRoot.PBReqLoginRoot parsed =
                ProtoReqLoginRoot.PBReqLoginRoot.parseFrom(login.toByteArray());
        assertEquals("root", parsed.getFirst());
        assertEquals("", parsed.getSecond());

        // an explicitly set "" counts as present, an unset field does not
        byte[] noSecond = ProtoReqLoginRoot.PBReqLoginRoot.newBuilder().setFirst("root")
                .buildPartial().toByteArray();
        try {
            // Throws InvalidProtocolBufferException because the required second field is absent.
            ProtoReqLoginRoot.PBReqLoginRoot.parseFrom(noSecond);
            fail("parse without second");
        } catch (InvalidProtocolBufferException expected) {
        }
    }
}
