/*
 * Sends a request, passes a successful response to a caller-supplied BodyParser, and turns the
 * outcome into a RalnonoError built from a string code and a message. The static send methods
 * create a handler and run doPost synchronously through HttpRequest.execute, which calls back
 * parseBody or parseError. They then read the code and message those callbacks left in the fields.
 * Error responses first try to read a protobuf error body and fall back to a fixed code per HTTP
 * status.
 */
package com.ralnono.common.net.loader;

import com.ralnono.common.RalnonoError;
import com.ralnono.common.net.HttpRequest;
import com.ralnono.common.net.ResponseHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpStatus;

public class XmlResponseHandler implements ResponseHandler 
{
	private static final String OCTET_STREAM_TYPE = "application/octet-stream";
	private static final int BUFFER_SIZE = 8000;
	
	protected BodyParser parser;
	protected String errorCode;
	protected String errorMessage;
	
	public XmlResponseHandler(BodyParser pParser) 
	{
		// This code stays when neither callback runs, for example on a 200 or 204 response with no
		// entity, since execute then returns true without calling the handler.
		errorCode = "XMLLCOMM";
		errorMessage = "";
		
		parser = pParser;
	}

	public static RalnonoError send(String pUrl, BodyParser pParser)
	{
		return sendWithBody(pUrl, null, pParser);
	}

	public static RalnonoError sendWithBody(String pUrl, RequestBody pBody, BodyParser pParser)
	{
		XmlResponseHandler handler = new XmlResponseHandler(pParser);
		handler.doPost(pUrl, pBody);
		
		// The returned error carries the handler's final code even on success, so callers tell
		// success from failure by the code value.
		return new RalnonoError(handler.errorCode, handler.errorMessage);
	}

	/**
	 * A null body sends a GET carrying only the content type and auth headers. A body whose
	 * getBytes returns null sends nothing and records the empty-post code instead.
	 */
	protected void doPost(String pUrl, RequestBody pBody)
	{
		HttpRequest request = null;
		if (pBody == null)
		{
			request = new HttpRequest(pUrl, OCTET_STREAM_TYPE);
		}
		else
		{
			byte[] body = pBody.getBytes();
			if (body != null)
			{
				request = new HttpRequest(pUrl, body, OCTET_STREAM_TYPE);
			}
		}
		
		if (request != null) 
		{
		    request.execute(this);
		}
		else 
		{
		    errorCode = "POSTEMPTYERR";
		    errorMessage = "";
		}
	}
	
	@Override
	public boolean parseBody(InputStream pStream)
	{		
		// Parse the body with the given parser
		boolean result = false;
		// The parser reads through a buffer of BUFFER_SIZE bytes rather than directly from the
		// response stream.
		if (parser.parse(new BufferedInputStream(pStream, BUFFER_SIZE)))
		{
			errorCode = "XMLLNO";
			result = true;
		}
		else
		{
			errorCode = "XMLLPARS";
		}
		
		return result;
	}

	@Override
	public boolean parseError(InputStream pStream, int pHttpResponseCode)
	{
		// A parseable protobuf error body takes precedence over the HTTP status. Otherwise the
		// status picks the code and errorMessage keeps its earlier value: a 403 without such a
		// body yields the 403 code, and an unlisted status such as 500 gets the generic URL code.
		ProtoErrorParser errParser = new ProtoErrorParser();
		if (errParser.parse(pStream))
		{
			errorCode = errParser.getErrorCode();
			errorMessage = errParser.getErrorMessage();
		}
		else
		{
			switch (pHttpResponseCode)
			{
			case HttpStatus.SC_UNAUTHORIZED:
				errorCode = "HTTPERR401";
				break;
			case HttpStatus.SC_FORBIDDEN:
				errorCode = "HTTPERR403";
				break;
			case HttpStatus.SC_NOT_FOUND:
				errorCode = "HTTPERR404";
				break;
			case HttpStatus.SC_BAD_REQUEST:
				errorCode = "DispatchBadClientData";
				break;
			default:
				errorCode = "ProtoURLErrorCode";
				break;
			}
		}
		// Always false, so execute reports failure for every error response, whichever code was
		// chosen.
		return false;
	}

}
