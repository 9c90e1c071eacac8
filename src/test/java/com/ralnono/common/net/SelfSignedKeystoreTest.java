/*
 * Serves HTTPS from a JDK HttpsServer that uses the PKCS12 server keystore. It first shows a
 * request failing, then builds the socket factory with SelfSignedKeystore.createSSLSocketFactory
 * from a Context whose raw-resource lookup opens the BKS trust file, and turns on
 * USE_SELFSIGNED_CERTIFICATE. After that, XmlResponseHandler, ByteArrayStreamParser and
 * DownloadTask all reach the server and read its body. The static flag is reset after the test.
 */
package com.ralnono.common.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.ralnono.common.CommonConstants;
import com.ralnono.common.RalnonoError;
import com.ralnono.common.net.loader.XmlResponseHandler;
import com.ralnono.init.InitRecorder;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Keystores (keytool, 100 years): src/test/keystores/server.p12 (CN=127.0.0.1), trust.bks holds its certificate. */
@RunWith(RobolectricTestRunner.class)
public class SelfSignedKeystoreTest {
	/**
	 * The id only has to match between the overridden openRawResource and the
	 * createSSLSocketFactory call.
	 */
	private static final int RAW_ID = 0x7f0f0001;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpsServer server;

	@After
	public void tearDown() {
		// The flag is static and must not leak into other tests; server is assigned inside the
		// test, and tearDown relies on that.
		CommonConstants.USE_SELFSIGNED_CERTIFICATE = false;
		server.stop(0);
	}

	@Test
	public void requestsAndDownloadsTrustTheBksKeystore() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The server's key and certificate, used for the server side of TLS.
		keys.load(new FileInputStream("src/test/keystores/server.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers and the default random source: the server presents its certificate and
		// does not check clients.
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			byte[] body = "secure".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/data";

		// without the keystore the certificate is not trusted
		assertEquals("HTTPERR404", XmlResponseHandler.send(url, s -> true).getCode());

		// the app's raw resource RAW_ID is the BKS keystore
		Context app = RuntimeEnvironment.getApplication();
		// Only the opening of raw resources is overridden; assets, display metrics and
		// configuration come from the real application.
		Context ctx = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources res = super.getResources();
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						try {
							// Any other id opens an empty path, which fails and is rethrown as
							// NotFoundException, the same as a missing resource.
							return new FileInputStream(id == RAW_ID ? "src/test/keystores/trust.bks" : "");
						} catch (IOException e) {
							throw new NotFoundException(e.getMessage());
						}
					}
				};
			}
		};
		// The factory is built from the keystore before the flag is turned on; the requests below
		// are expected to succeed only once both are done.
		SelfSignedKeystore.createSSLSocketFactory(ctx, RAW_ID, "changeit");
		CommonConstants.USE_SELFSIGNED_CERTIFICATE = true;

		assertEquals("XMLLNO", XmlResponseHandler.send(url, s -> true).getCode());
		assertEquals("secure", new String(ByteArrayStreamParser.parse(new HttpRequest(url, "text/plain")).readAllBytes(), StandardCharsets.UTF_8));

		// Enough fake free space for DownloadTask's space check to pass.
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 600, 500);
		// The listener callback stores its result here for the wait below.
		final RalnonoError[] done = new RalnonoError[1];
		File dest = new File(tmp.getRoot(), "dl/secure.txt");
		new DownloadTask(new DownloadListener() {
			public void onDownloadProgress(long downloaded, long total) {
			}

			public void onDownloadDone(RalnonoError result) {
				done[0] = result;
			}
		}).execute(url, dest.getPath());
		InitRecorder.await(() -> done[0] != null);
		assertEquals("XMLLNO", done[0].getCode());
		// The downloaded file holds exactly the HTTPS body.
		assertEquals("secure", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
	}
}
