package com.ralnono.common;

/**
 * Useful constants.
 */
public class CommonConstants {

	/** API version. */
	public static final String API_VERSION = "3.2.0_RC0";
	
	/** Url version. */
	public static final String URL_VERSION = "3"; 
	
	/** Application Key. */
	public static String API_KEY = "0000";

	/** Ralnono Token. */
	public static String RALNONO_TOKEN = "0000";
	
	/** To use with a self signed certificate. */
	public static boolean USE_SELFSIGNED_CERTIFICATE = false;

	/** Use to enable or not the debug mode in the application. */
	public static boolean DEBUG = false;
		
	/** used to signal empty values */
	public static final int NULL_ID = -1;
	
	/** used to signal empty values */
	public static final int NULL_VERSION = -1;	

	/** Preferences bundle. */
	public static final String PREFERENCES_BUNDLE_NAME = "RalnonoPrefs";

	/** RO database. */
	public static final String RO_DATABASE_FILE = "ralnono.db";

	/** RW database. */
	public static final String RW_DATABASE_FILE = "ralnonoRW.db";

	/** Directory where files are downloaded. */
	public static String DATA_DIRECTORY = "ralnono";
	
	/** Directory to delete. */
	public static final String RECYCLED_DIRECTORY = "delete_me";
	
	/** File containing the version of installed solution. */
	public static final String VERSION_FILENAME = "version";
	
	/** Size of the zone clickable rectangle. */
	public static int CLICKABLE_ZONE_SIZE = 15;
	
	/** Max supported image file size in bytes. */ 
	public static final int IMAGE_FILE_MAX_SIZE = 464288; 

	/** Connection timeout for GET and POST requests in ms. */
	public static int CONNECTION_TIMEOUT = 10000;
	
	/** Divider used in URLs. */
	public static final String DIVIDER_FOR_URL = "-";

	/**
	 * Placeholder tokens for the service path templates below. The templates hold them literally,
	 * so any substitution must look for these exact strings, braces included.
	 */
	public static final String URLKEY_SITE_ID = "${siteId}";
	public static final String URLKEY_LANG = "${lang}";
	public static final String URLKEY_APP_VERS = "${appVers}";
	public static final String URLKEY_MAP_ID = "${mapId}";
	
	/**
	 * Expands to "/rest/api/${siteId}/${appVers}/zonespois/${lang}?IdsM=${mapId}" until the tokens
	 * are replaced. The map id is the only token in the query string.
	 */
	public static final String INIT_ZONEPOI_SERVICE = "/rest/api/"+URLKEY_SITE_ID+"/"
		+ URLKEY_APP_VERS + "/zonespois/" + URLKEY_LANG + "?IdsM=" + URLKEY_MAP_ID;
	
	/** The full init service. */
	public static String INIT_BASE_SERVICE = "/rest/api/" + URLKEY_SITE_ID + "/"
		+ URLKEY_APP_VERS + "/init/pck/" + URLKEY_LANG;
	
	/** Preference key: full data pack deployed on this device. */
	public static final String PREF_FULL_PACK_DEPLOYED = "fullData";
	
	/** Default language. */
	public static final String PREF_DEFAULT_LANGUAGE = "defaultLang";
	
	/** Squared cosine window weights. */
	public static double[] COS_SQUARE_THETA = new double[]
      {0.25, 0.29077, 0.33434, 0.38035, 0.42838, 0.47795, 0.52852, 0.5795, 0.63027, 0.68017, 0.72855,
      	0.77476, 0.81814, 0.85807, 0.89398, 0.92533, 0.95166, 0.97256, 0.98773, 0.99692, 1.0,
      	0.99692, 0.98773, 0.97256, 0.95166, 0.92533, 0.89398, 0.85807, 0.81814, 0.77476, 0.72855,
      	0.68017, 0.63027, 0.5795, 0.52852, 0.47795, 0.42838, 0.38035, 0.33434, 0.29077, 0.25, 
      	0.21231, 0.1779, 0.1469, 0.11936, 0.09527, 0.07453, 0.057, 0.04248, 0.03072, 0.02145,
      	0.01435, 0.00912, 0.00543, 0.00297, 0.00145, 0.0006, 0.00019, 0.00004, 0.0};
	/** Sum of the COS_SQUARE_THETA weights. */
    public static float COS_SQUARE_THETA_SUM = 28.98797f;
    
    /** zone base name. */
    public static final String ZONE_OBJECT_3D_NAME = "zone";
		
}
