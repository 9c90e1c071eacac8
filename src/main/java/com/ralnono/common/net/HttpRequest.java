package com.ralnono.common.net;

import com.ralnono.common.CommonConstants;
import com.ralnono.common.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Create HttpRequest for GET or POST, send it and notify a handler of the response
 */
public class HttpRequest 
{
	/**
	 * Every request carries these headers; the key and token values come from CommonConstants and
	 * are the same for all requests.
	 */
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String API_KEY_HEADER = "APIKey";
	private static final String TOKEN_HEADER = "ISToken";
	
	public enum HttpMethod
	{
		GET,
		POST
	}
	
	private HttpUriRequest	request = null;
	private HttpMethod method = HttpMethod.GET;
	private String	url = null;
	
    /**
     * Construct a GET request
     *
     * @param url The url to request
     * @param pContentType The content type 
     */
	public HttpRequest(String url, final String pContentType)
	{
		this.url = url;
		request = new HttpGet(url);
		request.setHeader(CONTENT_TYPE_HEADER, pContentType);
		request.setHeader(API_KEY_HEADER, CommonConstants.API_KEY);
		request.setHeader(TOKEN_HEADER, CommonConstants.RALNONO_TOKEN);
		// Only this constructor disables caching; the four-argument one does not send
		// Cache-Control.
		request.setHeader("Cache-Control", "no-cache");
	}
	

    /**
     * Construct a GET request
     *
     * @param url The url to request
     * @param pContentType The content type 
     * @param pHeaderName a name of a specific header to add
     * @param pHeaderValue the value of a specific header
     */
	public HttpRequest(String url, final String pContentType, String pHeaderName, String pHeaderValue)
	{
		this.url = url;
		request = new HttpGet(url);
		request.setHeader(CONTENT_TYPE_HEADER, pContentType);
		request.setHeader(API_KEY_HEADER, CommonConstants.API_KEY);
		request.setHeader(TOKEN_HEADER, CommonConstants.RALNONO_TOKEN);
		// Set last, so a header with the same name as one above replaces it.
		request.setHeader(pHeaderName, pHeaderValue);
	}
	
    /**
     * Construct a POST string with parameters
     *
     * @param url The url to request
     * @param body The request body with parameters
     * @param pContentType The content type
     */
	public HttpRequest(String url, String body, final String pContentType)
	{
		StringEntity entity = null;
		try 
		{
			entity = new StringEntity(body, HTTP.UTF_8);
			entity.setContentType(pContentType);
			Log.d("http", body);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		// If UTF-8 is unsupported, entity is still null and a POST with no body is sent.
		initPost(url, entity, pContentType);
	}
	
    /**
     * Construct a POST byte[] with parameters
     *
     * @param url The url to request
     * @param body The request body with parameters
     * @param pContentType The content type
     */
	public HttpRequest(String url, byte[] body, final String pContentType)
	{
		ByteArrayEntity entity = new ByteArrayEntity(body);
		entity.setContentType(pContentType);
		initPost(url, entity, pContentType);
	}

	private void initPost(String url, HttpEntity entity, final String pContentType)
	{
		this.method = HttpMethod.POST;
		this.url = url;
		HttpPost post = new HttpPost(url);
		if (entity != null)
		{
			post.setEntity(entity);
		}
		request = post;
		request.setHeader(CONTENT_TYPE_HEADER, pContentType);
		request.setHeader(API_KEY_HEADER, CommonConstants.API_KEY);
		request.setHeader(TOKEN_HEADER, CommonConstants.RALNONO_TOKEN);
	}
	
	/**
	 * Execute the request and notify response handler of the result
	 * @param pHandler handler to notify of the request result
	 * @return the result reported by the handler, true for a successful response without body
	 */
	public boolean execute(ResponseHandler pHandler)
	{
		boolean result = false;
		
		BasicHttpParams params = new BasicHttpParams();
		// Turning off Expect: 100-continue makes the client send a POST body at once instead of
		// waiting for an interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CommonConstants.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CommonConstants.CONNECTION_TIMEOUT);
			
		// A new client is made per call and its connections are shut down in the finally block, so
		// the handler must read the response stream before it returns.
		HttpClient httpClient = new DefaultHttpClient(params);
		if (CommonConstants.USE_SELFSIGNED_CERTIFICATE)
		{
			// Register the client with the self-signed certificate keystore
			SelfSignedKeystore.registerHttpClient(httpClient);
		}
		try 
		{
			Log.d("http", this.method + " : " + url);
			final HttpResponse response = httpClient.execute(request);
			final int code = response.getStatusLine().getStatusCode();
			Log.d("http", this.method + " : done, return code : " + code + " (" + response.getStatusLine().getReasonPhrase() + ")");
			// Only 200 and 204 count as success; any other code, including other 2xx codes and
			// redirects, goes to parseError.
			if (!isSuccessStatus(code))
			{
				//Has error code
				final HttpEntity entity = response.getEntity();
				// Content length is -1 when unknown, as with chunked replies, so such an error
				// body is treated as absent.
				if (entity != null && entity.getContentLength() > 0)
				{
				    //Parse body
				    result = pHandler.parseError(entity.getContent(), code);
				}
				else
				{
				    //No body
				    result = pHandler.parseError(null, code);
				}				
			}
			else
			{
				//Has no error code
				final HttpEntity entity = response.getEntity();
				// A success with no entity returns true without calling the handler.
				if (entity == null)
				{
				    result = true;          
				}
				else
				{
				    result = pHandler.parseBody(entity.getContent());
				}
			}
		} 
		catch (Exception e)
		{
			// Any exception, from the network or from the handler, is reported as 404, and execute
			// then returns false.
			pHandler.parseError(null, HttpStatus.SC_NOT_FOUND);

			Log.d("http", "Communication error", e);
		} 
		finally
		{
			// Make sure to shutdown our HTTP client
			 httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	
	private boolean isSuccessStatus(int pCode)
	{
		if (pCode == HttpStatus.SC_OK || pCode == HttpStatus.SC_NO_CONTENT)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
