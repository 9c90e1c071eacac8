/*
 * Serves fixed error replies from a JDK HttpServer and checks how XmlResponseHandler.send turns an
 * error status and its body into a RalnonoError. A body that parses as a PBRepDispatchRalnonoError
 * gives that error's code and message without the response parser being called. An HTML body falls
 * back to "HTTPERR" plus the status, and a protobuf reply without an errorCode gives
 * "DispatchBadClientData".
 */
package com.ralnono.common.net.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralnono.common.RalnonoError;
import com.ralnono.proto.dispatch.response.ProtoRepDispatchRalnonoError.PBRepDispatchRalnonoError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoErrorParserTest {
    private HttpServer server;
    private String base;
    private boolean parserCalled;

    /**
     * Registers a handler that always sends the given status with the whole body and its exact
     * length.
     */
    private void answer(String path, final int status, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server is bound at create, so its port can be read before start.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        answer("/session", 401, PBRepDispatchRalnonoError.newBuilder()
                .setErrorCode("LBSSessionInvalid").setErrorMessage("Session expired").build().toByteArray());
        answer("/forbidden", 403, "<html>no</html>".getBytes("UTF-8"));
        // a reply without the required errorCode is not a dispatch error
        answer("/nocode", 400, new byte[] {0x12, 0x01, 0x78});
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void errorStatusBodyGivesTheServersCodeAndMessage() {
        // The parser only sets a flag; the flag staying false shows that an error body never
        // reaches it.
        RalnonoError error = XmlResponseHandler.send(base + "/session", stream -> parserCalled = true);

        assertEquals("LBSSessionInvalid", error.getCode());
        assertEquals("Session expired", error.getMessage());
        assertFalse(parserCalled);
    }

    @Test
    public void unparsableErrorBodyFallsBackToTheHttpStatus() {
        // A body that is not a dispatch error gives "HTTPERR" followed by the status code.
        assertEquals("HTTPERR403", XmlResponseHandler.send(base + "/forbidden", stream -> true).getCode());
        assertEquals("DispatchBadClientData", XmlResponseHandler.send(base + "/nocode", stream -> true).getCode());
    }
}
