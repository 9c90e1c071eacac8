/*
 * Reads a protobuf dispatch error message from a response stream and keeps its error code and
 * message, which the getters return after a successful parse.
 */
package com.ralnono.common.net.loader;

import com.ralnono.common.utils.Log;
import com.ralnono.proto.dispatch.response.ProtoRepDispatchRalnonoError;

import java.io.InputStream;

class ProtoErrorParser implements BodyParser
{
	private String errorCode;
	private String errorMessage;
	
	public ProtoErrorParser() 
	{
	}
	
	@Override
	public boolean parse(InputStream pStream)
	{
		try
		{
			// Any exception thrown while parsing is caught, so parse returns false and both fields
			// keep their earlier values.
			final ProtoRepDispatchRalnonoError.PBRepDispatchRalnonoError error = ProtoRepDispatchRalnonoError.PBRepDispatchRalnonoError.parseFrom(pStream);
			errorCode = error.getErrorCode();
			errorMessage = error.getErrorMessage();
			
			return true;
		}
		catch (Exception e) 
		{
			Log.d("NetLoader", "Exception while parsing protobuf data ", e);
			return false;
		}
	}
	
	/**
	 * @return the errorCode
	 */
	public String getErrorCode() 
	{
		return errorCode;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() 
	{
		return errorMessage;
	}
}
