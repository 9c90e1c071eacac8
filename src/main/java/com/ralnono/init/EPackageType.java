package com.ralnono.init;

import com.ralnono.common.CommonConstants;
import com.ralnono.common.utils.Log;
import com.ralnono.common.utils.FileUtils;

import java.io.File;

/** Define the different packages type */ 
public enum EPackageType {
	
	/** The full package ( all type of packages ) */
	FULL(""),
	/** The location package*/
	LOCATION("location"),
	/** The itinerary package */
	ITINERARY("itinerary"),
	/** The geofence package */
	GEOFENCING("geofencing"),
	/** The map/object data package */
	MAPDATA("mapdata"),
	/** The tile package */
	TILES("tiles"),
	/** The low resolution content */
	CONTENTLRR("contentLRR"),
	/** The high resolution content */
	CONTENTHRR("contentHRR"),
	/** The fingerprint package */
	FINGERPRINT("fingerprint"),
	
	/**
	 * fromKey matches this by datamingKey, not by its directory name.
	 */
	ANALYTICS("analytics"),
	/** Unknown package type */
	UNKNOWN("");
	
	/**
	 * Subdirectory under the data dir. FULL and UNKNOWN share an empty name, so both resolve to
	 * the data dir itself.
	 */
	private String dirName;
	
	/*package*/ static final String fullKey = "Full";
	/*package*/ static final String locationKey = "Loc";
	/*package*/ static final String itineraryKey = "Iti";
	/*package*/ static final String geofenceKey = "Geofence";
	/*package*/ static final String mapDataKey = "MapData";
	/*package*/ static final String tilesKey = "Tiles";
	/*package*/ static final String lrrContentKey = "LRRContent";
	/*package*/ static final String hrrContentKey = "HRRContent";
	/*package*/ static final String fingerprintKey = "Fingerprint";
	/*package*/ static final String datamingKey = "Datamining";
	
	/*package*/ EPackageType(String dirName) {
		this.dirName = dirName;
	}
	
	/**
	 * Get the name of the directory containing the package
	 * 
	 * @return the directory name
	 */
	public String getDirName() {
		return dirName;
	}
	
	/*package*/ static EPackageType fromKey(String key) {
		// Matching ignores case and falls back to UNKNOWN, so a null or unlisted key never throws;
		// for example "loc" gives LOCATION.
		EPackageType packageType = UNKNOWN;
		
		if(fullKey.equalsIgnoreCase(key)) {
			packageType = FULL;
		} else if(locationKey.equalsIgnoreCase(key)) {
			packageType = LOCATION;
		} else if(itineraryKey.equalsIgnoreCase(key)) {
			packageType = ITINERARY;
		} else if(geofenceKey.equalsIgnoreCase(key)) {
			packageType = GEOFENCING;
		} else if(mapDataKey.equalsIgnoreCase(key)) {
			packageType = MAPDATA;
		} else if(tilesKey.equalsIgnoreCase(key)) {
			packageType = TILES;
		} else if(lrrContentKey.equalsIgnoreCase(key)) {
			packageType = CONTENTLRR;
		} else if(hrrContentKey.equalsIgnoreCase(key)) {
			packageType = CONTENTHRR;
		} else if(fingerprintKey.equalsIgnoreCase(key)) {
			packageType = FINGERPRINT;
		} else if(datamingKey.equalsIgnoreCase(key)){
			packageType = ANALYTICS;
		}
		
		return packageType;
	}
	
	/**
	 * Get the version of the current package
	 * @return the package version or -1 if the version was not readable
	 */
	public int getVersion() {
		int version = CommonConstants.NULL_VERSION;
		// Reads <dataDir>/<dirName>/version, for example <dataDir>/location/version for LOCATION.
		String versionStr = FileUtils.readText(new File(InitProvider.getInstance().getDataDirPath() + "/" + this.getDirName() + "/" + "version"));
		try {
			// parseInt accepts only bare digits: "4" gives 4, but "4\n" or empty text gives -1.
			version = Integer.parseInt(versionStr);
		} catch (NumberFormatException excp) {
			Log.d(this.getDirName(), "Version file for package could not be parsed properly");
		}
		return version;
	}
}
