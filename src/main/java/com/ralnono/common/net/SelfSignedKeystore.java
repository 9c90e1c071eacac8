package com.ralnono.common.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Class using a self signed certificate for HTTPS connection.
 */
public class SelfSignedKeystore {

	/** Scheme name for HTTP. */
    private static final String HTTP_SCHEME = "http";
    /** Scheme name for HTTPS. */
    private static final String HTTPS_SCHEME = "https";
    /** Port HTTP. */
    private static final int HTTP_PORT = 80;
    /** Port HTTPS. */
    private static final int HTTPS_PORT = 443;
    /** Socket factory. */
    private static SSLSocketFactory sslSocketFactory = null;

    /**
     * Register the protocol and the port in the HTTP client. 
     * @param client Client to register to.
     */
	public static void registerHttpClient(HttpClient client) {

        // Bind custom factories to port numbers
        Scheme http = new Scheme(HTTP_SCHEME, PlainSocketFactory.getSocketFactory(), HTTP_PORT);
        // Uses the factory built by the last successful createSSLSocketFactory call, so that call
        // has to come first.
        Scheme https = new Scheme(HTTPS_SCHEME, sslSocketFactory, HTTPS_PORT);
 
        // We need to register the scheme to validate self-signed certificate
        client.getConnectionManager().getSchemeRegistry().register(http);
        // Registering replaces any existing "https" scheme in this client's registry. Every HTTPS
        // request through the client on port 443 then uses the keystore's trust material.
        client.getConnectionManager().getSchemeRegistry().register(https);
    }
	
	/**
	 * Create the socket factory from application resources.
	 * @param ctx Application context. 
	 * @param id Identifier of the certificate (store in raw folder of the application resources). 
	 * @param pwd Password to open the keystore and certificate.
	 */
	public static void createSSLSocketFactory(Context ctx, int id, String pwd) {
		
		KeyStore trustStore;
		InputStream is = null;
		try {
			// The raw resource must be a keystore in BKS format. pwd must be non-null because
			// toCharArray is called on it.
			trustStore = KeyStore.getInstance("BKS");
			is = ctx.getResources().openRawResource(id);
			trustStore.load(is, pwd.toCharArray());
			is.close();
			// On any failure below, sslSocketFactory keeps its previous value (null if it was
			// never built). Failures are only printed.
			sslSocketFactory = new SSLSocketFactory(trustStore);
		} 
		catch (KeyStoreException e) {
			e.printStackTrace();
		} 
		catch (CertificateException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		catch (KeyManagementException e) {
			e.printStackTrace();
		} 
		catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} 
		finally {
			if (is != null) {
				try {
					// Closes the stream when load threw before the earlier close was reached.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
