package com.ralnono.common;

import android.content.res.Resources;

/**
 * Ralnono error.
 *
 */
public class RalnonoError {
		
	/** Error code: no error. */
	public static final String NO_ERROR_CODE = "XMLLNO";
	
	/** Error code: communication error. */
	public static final String COMM_ERROR_CODE = "XMLLCOMM";
	
	/** Error code: parsing error. */
	public static final String PARSING_ERROR_CODE = "XMLLPARS";
	
	/** Error code: parsing error. */
	public static final String PARSINGERROR_ERROR_CODE = "XMLLPARSERR";
	
	/** Error code: pull parser error. */
	public static final String PULLPARSER_ERROR_CODE = "XMLLPULLP";

	/** Error code: API not initialized. */
	public static final String API_NOT_INIT_ERROR_CODE = "APINOTINIT";
	
	/** Error code: Embedded RO db initialisation error */
	public static final String EMBEDDED_INIT_ERROR_CODE = "EMBINIERR";
		
	/** error code: LBS session error. */
	public static final String SESSION_ERROR_CODE = "LBSSessionInvalid";
	
	/** Error code: version content too old error. */
	public static final String CONTENT_VERSION_ERROR_CODE = "ContentVersionTooOld";

	/** Error code: no itinerary error. */
	public static final String NO_DEPARTURE_ERROR_CODE = "ITINODEPART";

	/** Error code: no itinerary error. */
	public static final String NO_DESTINATION_ERROR_CODE = "ITINODESTINATION";
	
	/** Error code: no itinerary package error. */
	public static final String NO_ITINERARY_PACKAGE = "NOITINERARYPACKAGE";
	
	/** Error code: unexpected DB error. */
	public static final String DATABASE_ERROR_CODE = "DBERR";
	
	/** Error code: LBS module is require to access location feature and not present in app. */
	public static final String LBS_MODULE_ABSENT_ERROR_CODE = "MODABSERR";
	
	/** Error code: No SDCard. */
	public static final String NO_SDCARD_ERROR_CODE = "NOSDCARD";
	
	/** Error code: No enough space on the SDCard. */
	public static final String NO_SDCARD_SPACE_ERROR_CODE = "NOSDCARDSPACE";
	
	/** Error code: Download process canceled. */
	public static final String CANCELED_ERROR_CODE = "CANCELERR";
	
	/** Error code: Corrupted download detected. */
	public static final String MD5_ERROR_CODE = "MD5ERR";
	
	/** Error code: unknown package type was sent by the server. */
	public static final String PACKAGE_TYPE_ERROR_CODE = "UNKWNTYPERR";
	
	/** Error code: unknown error. */
	public static final String UNKNOWN_ERROR_CODE = "UNKWNERR";
	
	/** Error code: No package has been dowloaded. */
	public static final String NO_PACKAGE_DL_ERROR_CODE = "NOPACKDL";
	
	/** Error code: Embedded itinerary version error. */
	public static final String EMBEDDED_ITI_ERROR_CODE = "EMBITIERR";
	
	/** Error code: File not found. */
	public static final String FILE_NOT_FOUND_ERROR_CODE = "FNFERR";
	
	/** Error code: Http communication error. */
	public static final String HTTP_ERROR_CODE = "HTTPERR";

	/** Error code: Http error 403. */
	public static final String HTTP_ERROR_CODE_FORBIDDEN = "HTTPERR403";

	/** Error code: Http error 404. */
	public static final String HTTP_ERROR_CODE_NOT_FOUND = "HTTPERR404";
	
	/** Error code: Http error 401. */
	public static final String HTTP_ERROR_CODE_UNAUTHORIZED = "HTTPERR401";

	/** Error code: POST : no content. */
	public static final String POST_NO_CONTENT_ERROR_CODE= "POSTEMPTYERR";
	
	/** Error code: optimisation loading error. */ 
	public static final String EMBEDDED_OPTIM_ERROR_CODE= "EMBOPTIMERR";

	/** Error code: Proto URL error. */
	public static final String PROTO_URL_ERROR_CODE = "ProtoURLErrorCode";
	
	/** Error code: Dispatch bad client data. */
	public static final String BAD_CLIENT_DATA_ERROR = "DispatchBadClientData";
	
	/** Error code.*/
	private String code;
	
	/** Error message.*/
	private String message;
	
	/** Message res. */
	private int messageResId;
	
	/**
	 * Default constructor.
	 * @param code Error code.
	 * @param message Error message.
	 */
	public RalnonoError(String code, String message) {
		// Builds an error that carries only text. The message may be null, and toString() then
		// yields "".
		this.code = code;
		this.message = message;
		// -1 means "no resource message". toString(Resources) tests for exactly -1 to fall back on
		// the stored text.
		this.messageResId = -1;
	}
	
	/**
	 * Default constructor.
	 * @param code Error code.
	 * @param messageResId Error message from resources.
	 */
	public RalnonoError(String code, int messageResId) {
		this.code = code;
		// The message is empty rather than null, so any fallback from the resource lookup yields
		// "".
		this.message = "";
		this.messageResId = messageResId;
	}
	
	/**
	 * Get the error code.
	 * @return The error code.
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Get the error message.
	 * @return The error message.
	 */
	public String getMessage() {
		return message;
	}
	
	/** Get the res id.
	 * @return The identifier.
	 */
	public int getMessageResId() {
		return messageResId;
	}
	
	@Override
	public String toString() {
		// Never returns null, so callers can show the result directly.
		return (message != null)? message : "";
	}
	
	/**
	 * Do not return code in message.
	 * @param resources Resources to retrieve the message (if res id is set for the error)
	 * @return Error message.
	 */
	public String toString(Resources resources) {
		// Fallback order: with no Resources or no res id, the stored message is used; otherwise
		// the resource string is looked up. Example: RalnonoError(code, R.string.x) with null
		// Resources gives "".
		String text;
		if (resources == null) {
			text = this.toString();
		}
		else if (messageResId == -1) {
			text = this.toString();
		}
		else {
			try {
				text = resources.getString(messageResId);
			}
			catch (Resources.NotFoundException e) {
				// An unknown res id falls back to the stored message, which is "" for errors built
				// from a res id.
				text = this.toString();
			}
		}
		return text;
	}
	
}
