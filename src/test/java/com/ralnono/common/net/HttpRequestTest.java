/*
 * Starts a JDK HttpServer on a free loopback port. Its single handler logs each request's method,
 * Content-Type, APIKey, ISToken and body into seen, then answers according to the path. The tests
 * drive XmlResponseHandler, ByteArrayStreamParser and BitmapStreamParser against it and check
 * result codes, the headers sent, the mapping of status codes and the image size cap. setUp sets
 * the static API key and token that the headers must carry; tearDown restores them and stops the
 * server.
 */
package com.ralnono.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnono.common.CommonConstants;
import com.ralnono.common.net.loader.XmlResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private HttpServer server;
	private String url;
	/** method, headers and body of each request received */
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		// A real PNG from the app's resources, so bitmap decoding is exercised on real image data.
		png = Files.readAllBytes(Paths.get("src/main/res/drawable/is_generic_pin.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /status/N answers N without a body; /png a picture; /big one byte more than the image cap
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Joins the four values and the body with single spaces; a GET with an empty body
			// therefore ends in a trailing space, and a missing header appears as "null".
			seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("APIKey")
					+ " " + ex.getRequestHeaders().getFirst("ISToken") + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// "/big" returns IMAGE_FILE_MAX_SIZE + 1 zero bytes, which is one byte over the cap.
			byte[] body = path.equals("/png") ? png : path.equals("/big") ? new byte[CommonConstants.IMAGE_FILE_MAX_SIZE + 1] : "hello".getBytes(StandardCharsets.UTF_8);
			if (path.startsWith("/status/")) {
				// substring(8) drops the eight characters of "/status/", so "/status/401" answers
				// 401; a length of -1 sends no body.
				ex.sendResponseHeaders(Integer.parseInt(path.substring(8)), -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
			ex.close();
		});
		server.start();
		// The port was picked at bind time and is read back here.
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		CommonConstants.API_KEY = "key-1";
		CommonConstants.RALNONO_TOKEN = "token-1";
	}

	@After
	public void tearDown() {
		// Both values are static, so they are reset for later tests.
		CommonConstants.API_KEY = "0000";
		CommonConstants.RALNONO_TOKEN = "0000";
		server.stop(0);
	}

	@Test
	public void getAndPostCarryHeadersAndBody() {
		// A one-element array lets the lambda pass the body out.
		final String[] body = new String[1];
		assertEquals("XMLLNO", XmlResponseHandler.send(url + "/xml", s -> read(s, body)).getCode());
		assertEquals("hello", body[0]);
		// A GET sends an octet-stream content type and both headers, with an empty body.
		assertEquals("GET application/octet-stream key-1 token-1 ", seen.get(0));
		// sendWithBody posts the supplier's bytes as the request body.
		assertEquals("XMLLNO", XmlResponseHandler.sendWithBody(url + "/up", () -> "batch".getBytes(), s -> true).getCode());
		assertEquals("POST application/octet-stream key-1 token-1 batch", seen.get(1));
		assertEquals("hello", new String(ByteArrayStreamParser.parse(new HttpRequest(url + "/raw", "text/plain")).readAllBytes(), StandardCharsets.UTF_8));

		// nothing to post: no request; a body the parser refuses
		assertEquals("POSTEMPTYERR", XmlResponseHandler.sendWithBody(url + "/up", () -> null, s -> true).getCode());
		// Still three entries (GET, POST, raw), so a null body sends no request at all.
		assertEquals(3, seen.size());
		// A parser that returns false turns an otherwise good reply into "XMLLPARS".
		assertEquals("XMLLPARS", XmlResponseHandler.send(url + "/xml", s -> false).getCode());
	}

	/**
	 * Stores the whole body in out[0]; an IOException reports the parse as failed.
	 */
	private static boolean read(InputStream s, String[] out) {
		try {
			out[0] = new String(s.readAllBytes(), StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void statusCodesWithoutBodyAndUnreachableHost() {
		assertEquals("HTTPERR401", XmlResponseHandler.send(url + "/status/401", s -> true).getCode());
		assertEquals("HTTPERR403", XmlResponseHandler.send(url + "/status/403", s -> true).getCode());
		assertEquals("HTTPERR404", XmlResponseHandler.send(url + "/status/404", s -> true).getCode());
		// A 500 is not given an "HTTPERR" code of its own; it maps to "ProtoURLErrorCode".
		assertEquals("ProtoURLErrorCode", XmlResponseHandler.send(url + "/status/500", s -> true).getCode());
		// An unreachable host is reported with the same code as a 404.
		assertEquals("HTTPERR404", XmlResponseHandler.send("http://127.0.0.1:1/none", s -> true).getCode());
		// On an error status the parser returns null instead of a stream.
		assertNull(ByteArrayStreamParser.parse(new HttpRequest(url + "/status/500", "text/plain")));
	}

	@Test
	public void bitmapsAndTheirSizeCap() throws Exception {
		assertArrayEquals(png, BitmapStreamParser.loadBytes(new HttpRequest(url + "/png", "image/png")));
		// The bitmap loaded over HTTP must have the same width as a direct decode of the same
		// bytes.
		assertEquals(BitmapStreamParser.decodeBitmap(png).getWidth(), BitmapStreamParser.loadBitmap(new HttpRequest(url + "/png", "image/png")).getWidth());
		// A body one byte over IMAGE_FILE_MAX_SIZE gives null rather than bytes.
		assertNull(BitmapStreamParser.loadBytes(new HttpRequest(url + "/big", "image/png")));
	}
}
