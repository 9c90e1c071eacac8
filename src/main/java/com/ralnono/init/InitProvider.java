package com.ralnono.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.ralnono.analytics.AnalyticsManager;
import com.ralnono.common.CommonConstants;
import com.ralnono.common.IMapData;
import com.ralnono.common.IZone;
import com.ralnono.common.RalnonoError;
import com.ralnono.common.R;
import com.ralnono.common.MapZoneProvider;
import com.ralnono.common.database.AbstractDatabase;
import com.ralnono.common.net.loader.XmlResponseHandler;
import com.ralnono.common.utils.Log;
import com.ralnono.common.utils.threading.ICancelable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This class does the initialization and provides all initialization data
 */
public class InitProvider implements MapZoneProvider, IInitListener
{
	private static final String TAG = "RALNONO_API_COMMON_INIT_PROVIDER";
    private long lastDataUpdateTime = 0;
    
    /**
     * Partial wake lock held while the init task runs
     */
    private PowerManager.WakeLock wakeLock;
  
    /**
     * Url for initialization service
     */
    private String initUrl = null;
    
    /**
     * Site ID on which the API is initialized
     */
	private int siteId = CommonConstants.NULL_ID;
	
	/**
     * Language of the current init. Might differ from the language sent to
     * initBase if it is not available.
     */
    private String lang = null;
    
    /**
     * Version of the current content package
     */
    private int appVersion = CommonConstants.NULL_VERSION;
    
    /**
     * Content services url used to build content service urls
     */
    private String contentUrl = null;
    
    /**
     * Map tile services url used to build map tile service urls
     * It is only a root url that needs to be completed with web service name.
     */
    private String mapsUrl = null;
    
    /**
     * Loc services url used to build loc service urls
     */
    private String lbsUrl = null;
    
    /**
     * Analytics services url used to build analytics service url
     */
    private String analyticsUrl = null;
    
    /**
     * Application context 
     */
    private Context applicationContext = null;
    
    /**
     * Analytics status
     */
    private boolean analyticsEnabled = false;
    
    /**
     * Packages available on the server and retrieved during initialization
     */
    private Stack<PackageDescriptor> packagesAvailable;
    
    /**
     * Available packages that are not yet deployed on the device
     */
    private Stack<PackageDescriptor> packagesToUpdate;
    
    /**
     * List of packages to actually install
     */
    private Stack<PackageDescriptor> currentPackages;
    
    
    /**
     * Absolute path to the root of the storage on which path is located
     */
    private String externalStoragePath = null;
    
    /**
     * Absolute path to the data directory
     */
    private String dataDirPath = null;
    
    /**
     * Absolute path for read/write data (ex: DB)
     */
    private String rwDataDirPath = null;
    
    /**
     * Error (if fail, check error code)
     */
    private RalnonoError error = null;
    
    /**
     * Api init status
     */
    private volatile boolean initialized = false;
    
	/**
	 * Created lazily by getInstance. The private constructor keeps this the only instance.
	 */
	private static InitProvider instance = null;
	
	/**
	 * Initialization listener
	 */
	private WeakReference<IInitListener> listenerRef = null;
	
	/**
	 * Activity reference 
	 */
	private WeakReference<Activity> activityRef = null;
	
	/**
	 * Zones on the current site
	 */
	private SparseArray<? extends IZone> zones = null;
	
	/**
	 * Maps on the current site
	 */
	private SparseArray<? extends IMapData> maps = null;
	
	/**
	 * Root map needed to retrieve active package
	 */
	private int mapRootId;
	
	/**
	 * Map (Name - DBHelper) for opening and closing databases
	 */
	private HashMap<String, AbstractDatabase> dbHelpers = null;
	
    /**
     * Server class enumeration
     */
    public static enum Server {
    	DEV,
    	TEST,
    	PROD,
    }
	
	private Server server = Server.PROD;
	
	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * @return Singleton access to the component.
	 */
	public static InitProvider getInstance()
	{
		if(instance == null)
			instance = new InitProvider();
		return instance;
	}
	
	/**
	 * Empty arrays and an empty weak reference mean that getters and listenerRef.get() never see
	 * null before startAPI runs.
	 */
	private InitProvider()
	{
		//Create dummy arrays to avoid null comparisons
		zones = new SparseArray<IZone>(0);
		maps = new SparseArray<IMapData>(0);
		listenerRef = new WeakReference<IInitListener>(null);
		dbHelpers = new HashMap<String, AbstractDatabase>();
	}
	
	/**
	 * Set API key
	 * @param key API key
	 */
    public void setAPIKey(String key){
        // Writes a static field, so the key applies process-wide to every user of
        // CommonConstants.API_KEY.
        CommonConstants.API_KEY = key;
    }
    
    /**
     * Starts complete initialization of the API.
     * Only needed if you want full initialization (with pois, graph, routing data)
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report init progress, status and errors
     * @param initUrl Initialization service url
     * @param siteId Site to initialize
     * @param appVersion Desired package version
     * @param lang Desired data language
     * @return Cancelable running task
     */
    public ICancelable startAPI(Activity activity, IInitListener listener, String initUrl, int siteId, int appVersion, String lang)
    {
    	// The short overloads default to no descriptor, no forced install, keeping old data, the
    	// PROD server and analytics off.
    	return startAPI(activity, listener, null, false, false, initUrl, siteId, appVersion, lang, Server.PROD, false);
    }
    
    
	/**
     * Starts complete initialization of the API.
     * Only needed if you want full initialization (with pois, graph, routing data)
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report init progress, status and errors
     * @param initUrl Initialization service url
     * @param siteId Site to initialize
     * @param appVersion Desired package version
     * @param lang Desired data language
     * @param server The environment of the server to connect for updating the packages (DEV, TEST OR PROD)
     * @param analyticsEnabled True if you want to use the analytics system, false otherwise
     * @return Cancelable running task
     */
	public ICancelable startAPI(Activity activity, IInitListener listener, String initUrl, int siteId, int appVersion, String lang, Server server, boolean analyticsEnabled)
    {
    	return startAPI(activity, listener, null, false, false, initUrl, siteId, appVersion, lang, server, analyticsEnabled);
    }
    
    /**
     * Starts complete initialization of the API.
     * Only needed if you want full initialization (with pois, graph, routing data)
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report init progress, status and errors
     * @param descriptor If not null, the package to install
     * @param forceFromFile If true, use the package in param with forced install
     * @param clearOldData Set to true to clear master data on the device
     * @param initUrl Initialization service url
     * @param siteId Site to initialize
     * @param appVersion Desired package version
     * @param lang Desired data language
     * @return Cancelable running task
     */
    public ICancelable startAPI(Activity activity, IInitListener listener, PackageDescriptor descriptor, boolean forceFromFile, boolean clearOldData,
    		String initUrl, int siteId, int appVersion, String lang)
    {
    	return startAPI(activity, listener, descriptor, forceFromFile, clearOldData, initUrl, siteId, appVersion, lang, Server.PROD, false);
    }
    
    /**
     * Starts complete initialization of the API.
     * Only needed if you want full initialization (with pois, graph, routing data)
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report init progress, status and errors
     * @param descriptor If not null, the package to install
     * @param forceFromFile If true, use the package in param with forced install
     * @param clearOldData Set to true to clear master data on the device
     * @param initUrl Initialization service url
     * @param siteId Site to initialize
     * @param appVersion Desired package version
     * @param lang Desired data language
     * @param server The environment of the server to connect for updating the packages (DEV, TEST OR PROD)
     * @param analyticsEnabled True if you want to use the analytics system, false otherwise
     * @return Cancelable running task
     */
    public ICancelable startAPI(Activity activity, IInitListener listener, PackageDescriptor descriptor, 
    		boolean forceFromFile, boolean clearOldData, String initUrl, int siteId, int appVersion, String lang,
    		Server server, boolean analyticsEnabled)
    {
		// Every field must be set before the thread starts, because InitTask reads siteId, lang,
		// appVersion, initUrl and server from this instance. The activity must not be null, since
		// getApplicationContext is called on it.
		listenerRef = new WeakReference<IInitListener>(listener);
		
		activityRef = new WeakReference<Activity>(activity);
        applicationContext = activity.getApplicationContext();
        this.siteId = siteId;
        this.lang = lang;
        this.appVersion = appVersion;
        this.initUrl = initUrl;
        this.server = server;
        this.analyticsEnabled = analyticsEnabled;
        
        // The task gets this provider as its listener, so install progress flows task, then
        // provider, then the caller's listener.
        InitTask task = new InitTask(this, descriptor, forceFromFile, clearOldData);
        
        //Stop analytics if running, before the task may start it again
        if (AnalyticsManager.getInstance().isStarted())
        	AnalyticsManager.getInstance().stop();
        
        new Thread(task).start();
        return task;
    }
    
    /**
     * Updates only packages.
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report update progress, status and errors
     * @param forceAll True to update all available packages, false to update only packages not yet deployed
     * @return Cancelable running task
     */
    public ICancelable updatePackages(Activity activity, IInitListener listener, boolean forceAll)
    {
    	// Both stacks stay null until an initBase call succeeds; until then the updater receives
    	// null.
    	if(forceAll)
    	{
    		return updatePackages(activity, listener, packagesAvailable);
    	}
    	else
    	{
    		return updatePackages(activity, listener, packagesToUpdate);
    	}
    }
    
    /**
     * Updates only list of packages.
     * @param activity The display activity, which may change during the use of the API
     * @param listener The listener to report update progress, status and errors
     * @param packages List of packages to install
     * @return Cancelable running task
     */
    public ICancelable updatePackages(Activity activity, IInitListener listener, Stack<PackageDescriptor> packages)
    {
    	listenerRef = new WeakReference<IInitListener>(listener);
    	
    	// This provider is the updater's listener, so its callbacks arrive in onInstallProgress,
    	// onDownloadProgress and onDataUpdateDone below.
    	PackageUpdater updater = new PackageUpdater(activity, this);
    	
    	// currentPackages must be set before closeDbHelpers(false), which closes the helpers
    	// matching these packages, or all of them for a FULL package. The updater is given a
    	// clone, so the stored stack keeps its elements.
    	currentPackages = packages;
    	
    	//Close database (will wait for listener to release)
		closeDbHelpers(false);
        
        //Stop analytics if running
        if (AnalyticsManager.getInstance().isStarted())
        	AnalyticsManager.getInstance().stop();
    	
		//Start update process
    	if(packages != null)
    		updater.updateFromQueue((Stack<PackageDescriptor>) packages.clone(), dataDirPath);
    	else
    		updater.updateFromQueue(null, dataDirPath);
        
        return updater;
    }
    
    /**
     * Executes when initialization/update process is done
     * @param result Result of the process
     */
    private void finishInit(EInitResult result)
    {
    	//Close all opened databases (will wait for listener to release)
    	closeDbHelpers(true);
		//Re-open previously opened databases
		openDbHelpers();
		
		// Helpers are closed and then reopened through setDBPath so they point at the freshly
		// built paths. The wake lock is released only after the listener returns.
		IInitListener listener = listenerRef.get();
		
		//Notify listener
		if(listener != null)
			listener.onInitDone(result, error);
	    
	    //Release the CPU wake lock 
	    if (wakeLock.isHeld())
	    	wakeLock.release();
    }
    
    /**
     * Register a DBHelper to close it when there is a data update, and open it again when it is done
     * @param helper DBHelper to register
     */
    public boolean registerDBHelper(AbstractDatabase helper, String clientID)
    {
    	// The helper is stored even if open() fails. A second registration under the same clientID
    	// replaces the earlier helper.
    	boolean ret = false;
    	
    	ret = helper.open();
    	//Add to list
    	dbHelpers.put(clientID, helper);
    	
    	return ret;
    }
    
    /**
     * Method called to build dataDirPath
     */
    private String buildDataDirPath()
    {	
    	// Example on PROD: storage "/sd", siteId 12, appVersion 3, lang "fr" gives
    	// "/sd/<DATA_DIRECTORY>/release/12/3/fr". Any server other than DEV or TEST maps to
    	// "release". Rebuild this path whenever lang changes.
    	String path = "";
		
		switch (server) {
		case DEV:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "dev" + "/" + siteId + "/" + appVersion + "/" + lang;
			break;
		case TEST:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "test" + "/" + siteId + "/" + appVersion + "/" + lang;
			break;
		default:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "release" + "/" + siteId + "/" + appVersion + "/" + lang;
			break;
		}
    	
    	return path;
    }
    
    /**
     * Method called to create Read/Write data directory (located in the internal storage)
     */
    private String createRWDataDir()
    {	
    	// Lives in internal storage and is keyed by site only, not by version or lang. Returns ""
    	// when the activity is gone. An existing directory is reused.
    	String path = "";
		
    	Context activity = activityRef.get();
		if(activity != null){
			File dataDir = activity.getDir(CommonConstants.DATA_DIRECTORY, Context.MODE_PRIVATE);
			if(dataDir != null){
				path = dataDir.getAbsolutePath() + "/" + siteId;
				new File(path).mkdirs();
			}
		}
    	
    	return path;
    }
    
    /**
     * Open all registered DBHelper
     */
    private void openDbHelpers()
    {
    	// setDBPath runs before open so each helper picks up paths rebuilt by the latest init.
    	for(String key : dbHelpers.keySet())
		{
			AbstractDatabase dbHelper = dbHelpers.get(key);
			//Update db path
			dbHelper.setDBPath();
			dbHelper.open();
		}
    }
    
    /**
     * Close all registered database or close only clients when install is needed
     */
    private void closeDbHelpers(boolean finish)
    {
    	// With finish true, every helper is closed. Otherwise only helpers whose clientID equals a
    	// package dir name in currentPackages are closed, and every helper when one of them is
    	// FULL. A null currentPackages closes none.
    	Iterator<String> helpers = dbHelpers.keySet().iterator();
		while(helpers.hasNext()){
			String key = helpers.next();
			if(finish){
				dbHelpers.get(key).close();
			}
			else{
				if(currentPackages != null){
					for(int i=0; i<currentPackages.size(); i++){
						PackageDescriptor descriptor = currentPackages.get(i);
						// Client ids must match EPackageType dir names for this close to apply.
						if(descriptor.getType() == EPackageType.FULL || descriptor.getType().getDirName().equals(key)){
							dbHelpers.get(key).close();
						}
					}
				}
			}
		}
    }

	@Override
	public void onInstallProgress(long cur, long total)
	{
		IInitListener listener = listenerRef.get();
		//Notify listener
		if(listener != null)
			listener.onInstallProgress(cur, total);
	}
	
	@Override
	public void onDataUpdateDone(boolean success, RalnonoError error)
	{
		// Reopens the helpers closed before the update, then notifies the listener, then restarts
		// analytics if it applies.
		Log.d(TAG, "onDataUpdateDone");
		
		openDbHelpers();
		
		// Recorded whether or not the update succeeded.
		lastDataUpdateTime = SystemClock.elapsedRealtime();
		
		IInitListener listener = listenerRef.get();
		//Notify listener
		if(listener != null)
			listener.onDataUpdateDone(success, error);
		
		startAnalyticsIfNeeded();
	}

	/**
	 * Updates report through onDataUpdateDone, so this provider needs no init-done handling.
	 */
	@Override
	public void onInitDone(EInitResult result, RalnonoError error) {}

	@Override
	public void onDownloadProgress(long cur, long total)
	{
		IInitListener listener = listenerRef.get();
		//Notify listener
		if(listener != null)
			listener.onDownloadProgress(cur, total);
	}


	@Override
	public void onPackageDowloadBegin(EPackageType type)
	{
		IInitListener listener = listenerRef.get();
		//Notify listener
		if(listener != null)
			listener.onPackageDowloadBegin(type);
	}
	/**
	 * Getter to the map that is root of active map packages
	 * @return Active root map
	 */
	public IMapData getMapRoot()
	{
		// Returns null when mapRootId is not a key in maps. mapRootId is 0 until setMapRoot is
		// called.
		return maps.get(mapRootId);
	}
	
	/**
	 * Getter to a map from its id
	 * @param mapId Id of the map to retrieve
	 * @return Map corresponding to the requested id
	 */
	public IMapData getMap(int mapId)
	{
		return maps.get(mapId);
	}
	
	/**
	 * Getter to all maps in active map packages
	 * @return List of maps
	 */
	public SparseArray<? extends IMapData> getMaps()
	{
		return maps;
	}
	
	/**
	 * Getter to a zone from its id
	 * @param zoneId Id of the zone (unmirrored)
	 * @return Zone corresponding to the requested id
	 */
	public IZone getZone(int zoneId)
	{
		return zones.get(zoneId);
	}
	
	/**
	 * Setter to root map among all maps
	 * @param mapId Root map id
	 */
	public void setMapRoot(int mapId)
	{
		mapRootId = mapId;
	}
	
	/**
	 * Setter to list of maps
	 * @param maps List of maps to set
	 */
	public void setMaps(SparseArray<? extends IMapData> maps)
	{
		// A null argument is ignored, so maps is never null.
		if(maps != null)
			this.maps = maps;
	}
	
	/**
	 * Setter to list of zones
	 * @param zones List of zones to set
	 */
	public void setZones(SparseArray<? extends IZone> zones)
	{
		if(zones != null)
			this.zones = zones;
	}
	
	/**
	 * This method is used to sort the maps on their sort index
	 * @return List of maps sorted on sort index
	 */
	public List<IMapData> getSortedMaps()
	{
		// Builds a new list in ascending sortIndex order. Collections.sort is stable, so maps with
		// equal indices keep the SparseArray's ascending-key order.
		List<IMapData> maps = new ArrayList<IMapData>();
		
		for(int i=0; i<this.maps.size(); i++)
			maps.add(this.maps.valueAt(i));
		
		// An explicit three-way comparison is used instead of subtraction.
		Collections.sort(maps, new Comparator()
		{
			public int compareMaps(IMapData m1, IMapData m2)
			{
				int result;
				
				if(m1.getSortIndex() < m2.getSortIndex())
					result = -1;
				else
					if(m1.getSortIndex() == m2.getSortIndex())
						result = 0;
					else
						result = 1;
				return result;
			}

			@Override
			public int compare(Object m1, Object m2) {
				return compareMaps((IMapData)m1, (IMapData)m2);
			}
		});
		return maps;
	}

	/**
	 * Getter to all zones in active package
	 * @return List of zones
	 */
	public SparseArray<? extends IZone> getZones()
	{
		return zones;
		
	}

	/**
	 * save default lang on internal ressource
	 * @param defaultLang
	 */
	void saveDefaultLang(String defaultLang)
	{
		Context activity = activityRef.get();
		if(activity != null){
			// A null lang is not written, and commit writes synchronously.
			SharedPreferences settings = activity.getSharedPreferences("RalnonoPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			//Upadte lang
			if(defaultLang != null){
				editor.putString("defaultLang", defaultLang);
				//Commit changes
				editor.commit();
			}
		}
	}
	
	/**
	 * @return default lang
	 */
	String loadDefaultLang()
	{
		// Null when the activity is gone or no lang was saved.
		String defaultLang = null;
		Context activity = activityRef.get();
		if(activity != null){
			SharedPreferences settings = activity.getSharedPreferences("RalnonoPrefs", Context.MODE_PRIVATE);
			defaultLang = settings.getString("defaultLang", null);
		}
		return defaultLang;
	}
	
	/**
	 * Save loaded full data on internal ressource.
	 * @param masterLoadedPkgName
	 */
	void saveFullDataPackage(String masterLoadedPkgName)
	{
		Context activity = activityRef.get();
		if(activity != null){
			SharedPreferences settings = activity.getSharedPreferences("RalnonoPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Clear internal ressources if wanted
			if(masterLoadedPkgName == null){
				// Removing the key makes hasMasterPackage() return false until a name is saved
				// again.
				editor.remove("fullData");
			}
			// Save loaded full data configuration
			else{
				editor.putString("fullData", masterLoadedPkgName);
			}
			//Commit changes
			editor.commit();
		}
	}
	
	/**
	 * Method called to know if a master package has already been loaded
	 * @param masterPkgName Name of the master package which want to check
	 * @return True if the master package has already been loaded, false if not
	 */
	public boolean hasMasterPackage(String masterPkgName)
	{
		// False when the activity is gone.
		boolean rslt = false;
		Context activity = activityRef.get();
		if(activity != null){
			SharedPreferences settings = activity.getSharedPreferences("RalnonoPrefs", Context.MODE_PRIVATE);
			String fullData = settings.getString("fullData", null);
			// Exact, case-sensitive match against the saved name.
			if(fullData != null && fullData.equals(masterPkgName)){
				rslt = true;
			}
		}
		
		return rslt;
	}
	
	/**
	 * Method called to know if a master package has already been loaded
	 * @return True if the master package has already been loaded, false if not
	 */
	public boolean hasMasterPackage()
	{
		boolean rslt = false;
		Context activity = activityRef.get();
		if(activity != null){
			SharedPreferences settings = activity.getSharedPreferences("RalnonoPrefs", Context.MODE_PRIVATE);
			String fullData = settings.getString("fullData", null);
			if(fullData != null){
				rslt = true;
			}
		}
		
		return rslt;
	}
	
	/**
	 * Method called to know if a package has already been installed
	 * @param pkgType Package type of the package which want to check
	 * @return True if the package has already been loaded, false if not
	 */
	public boolean hasPackage(EPackageType pkgType)
	{
		boolean rslt = false;
		// A package counts as installed when the file dataDirPath/<dirName>/version exists.
		String path = dataDirPath + "/" + pkgType.getDirName() + "/" + "version";
		File verFile = new File(path);
		if(verFile != null && verFile.exists()){
			rslt = true;
		}
		
		return rslt;
	}
	
	/**
	 * Getter to last data update time
	 * Follows the SystemClock.elapsedRealtime format, default is 0 if no data update performed
	 * @return Last data update time
	 */
	public long getLastDataUpdateTime()
	{
		// 0 until the first onDataUpdateDone.
		return lastDataUpdateTime;
	}

	/**
	 * @return True if the API is initialized.
	 */
	public boolean isInitialized()
	{
		// Volatile because the init thread writes it and other threads read it. It becomes true
		// only after a successful, uncancelled initBase.
		return initialized;
	}

	/**
	 * Getter to error
	 * @return Error if the API was not properly initialized or null
	 */
	public RalnonoError getError()
	{
		return error;
	}
	
	/**
	 * @return The path to the root of the storage location used to access data
	 */
	public String getExternalStoragePath()
	{
		return externalStoragePath;
	}
	
	/**
     * Absolute path to the data directory
     * @return Path to data directory
     */
	public String getDataDirPath()
	{
		return dataDirPath;
	}
	
	/**
     * Absolute path to the data directory for the current site
     * @return Path to data directory
     */
	public String getDataDirRootPath()
	{
		// Same layout as buildDataDirPath, without the version and lang segments.
		String path = "";
		
		switch (server) {
		case DEV:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "dev" + "/" + siteId;
			break;
		case TEST:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "test" + "/" + siteId;
			break;
		default:
			path = externalStoragePath + "/" + CommonConstants.DATA_DIRECTORY + "/" + "release" + "/" + siteId;
			break;
		}
		
		return path;
	}
	
	/**
     * Absolute path for read/write data directory (ex: DB)
     * @return Path to read and write data directory
     */
	public String getRWDataDirPath()
	{
		return rwDataDirPath;
	}
	
	/**
	 * @return Initconfig's base url used to init api
	 */
	public String getInitUrl()
	{
		return initUrl;
	}
	
	/**
	 * Get the SITE ID for current package
	 * @return Site ID
	 */
	public int getSiteId()
	{
		return siteId;
	}
	
	/**
	 * Get the language for current package
	 * @return Language
	 */
	public String getLang()
	{
		return lang;
	}
	
	/**
	 * Get the version for current package
	 * @return Version
	 */
	public int getAppVersion()
	{
		return appVersion;
	}
	/**
	 * 
     * @return Lbs services url used to build loc service urls or null if not initialized
     */
    public String getLbsUrl()
    {
    	return lbsUrl;
    }
    
    /**
	 * 
     * @return Content services url used to build content service urls or null if not initialized
     */
    public String getContentUrl()
    {
    	return contentUrl;
    }
    
    /**
	 * 
     * @return Map tile services url used to build map tile service urls or null if not initialized
     */
    public String getMapsUrl()
    {
    	return mapsUrl;
    }
    
    /**
     * 
     * @return Analytics services url used to build analytics service url or null if not initialized
     */
    public String getAnalyticsUrl()
    {
    	return analyticsUrl;
    }

	/**
	 * Getter to package to update after init process
	 * @return Stack of packages
	 */
	public Stack<PackageDescriptor> getPackagesToUpdate()
	{
		return packagesToUpdate;
	}


	/**
	 * Getter to package available on server
	 * @return Stack of packages
	 */
	public Stack<PackageDescriptor> getPackagesAvailable()
	{
		return packagesAvailable;
	}
    
	/**
	 * @return API version
	 */
	public String getAPIVersion()
	{
		return "3.2.0_RC0";
	}

	/**
	 * Start analytics if the analytics package is installed and analytics is enabled
	 */
    private void startAnalyticsIfNeeded()
	{
		// hasPackage depends on dataDirPath, so this must run after initBase has built it.
		if (hasPackage(EPackageType.ANALYTICS) && analyticsEnabled)
			AnalyticsManager.getInstance().start(applicationContext);
	}

    /**
     * Asynchronous init task
     */
	private class InitTask implements ICancelable, IInitListener, Runnable
	{
		/**
		 * Task listener
		 */
		private IInitListener listener;
		
		/**
		 * Install handler
		 */
		private PackageUpdater installer = null;
		
		/**
		 * True to cancel the task
		 */
		private volatile boolean cancelled = false;
		
		/**
		 * Package to install
		 */
		private final PackageDescriptor descriptor;
		
		/**
		 * True to force package install from file
		 */
		private final boolean forceFromFile;
		
		/**
		 * Flag to clear processing master data on the device
		 */
		private final boolean clearOldData;
		
		/**
		 * Init result 
		 */
		private EInitResult result;
		

		/**
		 * Constructor 
		 * @param listener Tast listener
		 * @param descriptor Package to install or null to simply init
		 * @param forceFromFile True to force package install
		 * @param clearOldData True to clear processing master data on the device
		 */
		public InitTask(IInitListener listener, PackageDescriptor descriptor, boolean forceFromFile, boolean clearOldData)
		{
			this.listener = listener;
			this.descriptor = descriptor;
			this.forceFromFile = forceFromFile;
			this.clearOldData = clearOldData;
			
			// Starts at FAIL, so a run that stops early reports failure.
			result = EInitResult.FAIL;
		}
		
		@Override
		public void cancel(boolean mayInterruptIfRunning)
		{
			// The flag is only checked between steps, so a step already in progress finishes. A
			// later check then skips finishInit, and the listener may get no onInitDone.
			cancelled = true;
			if(installer != null)
				installer.cancel(mayInterruptIfRunning);
			
	        //Release the CPU wake lock (it may not be created yet)
	        if (wakeLock != null && wakeLock.isHeld())
	        	wakeLock.release();
		}
		
		@Override
		public void run()
		{
			try
			{
				Activity activity = activityRef.get();
				if(activity != null && !cancelled)
				{
				    //Keep the CPU awake while initializing
				    PowerManager pm = (PowerManager)activity.getSystemService(Activity.POWER_SERVICE);
				    // A partial wake lock keeps the CPU running while the screen may turn off. It
				    // is released in finishInit or cancel, or here when cancel came before it existed.
				    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ralnono loc service");
				    wakeLock.acquire();
				    if (cancelled && wakeLock.isHeld())
				    	wakeLock.release();
				    
				    if (!cancelled)
				    {
					    //Get location of data directory and files
					    File externalStorageDir = Environment.getExternalStorageDirectory();
					    // If storage is unreadable, NOSDCARD is set and an IOException is thrown.
					    // The catch below then replaces error with APINOTINIT before notifying.
					    if(externalStorageDir != null && externalStorageDir.canRead())
					    {
	                        externalStoragePath = externalStorageDir.getCanonicalPath();
	                        if (!cancelled)
	                        {
	                            // initBase runs even when a descriptor is given, because
	                            // dataDirPath must exist before any install.
	                            result = initBase();
	
	                            boolean needInstall = false;
	                            if(!cancelled && descriptor != null)
	                            {
	                                //Install the given package if we have no master package
	                                if (clearOldData)
	                                	saveFullDataPackage(null);
	                                // clearOldData forgets the saved master name first, so the
	                                // descriptor is installed even if one was loaded before.
	                                if (!hasMasterPackage())
	                                {
	                                    if(!cancelled)
	                                    {
	                                        //If the package should be installed
	                                        Log.d("Package", "INSTALLING PACKAGE ...");
	                                        // With an install pending, finishInit is deferred to
	                                        // this task's onDataUpdateDone, called by the
	                                        // installer.
	                                        needInstall = true;
	                                        
	                                        installer = new PackageUpdater(activity, this);
	    
	                                        //Close database (will wait for listener to release)
	                                        closeDbHelpers(false);
	                                        
	                                        //Start update process
	                                        installer.update(dataDirPath, descriptor, forceFromFile);
	                                    }
	                                }
	                            }
	                            // Without an install, analytics starts before the listener is
	                            // notified through finishInit.
	                            if(!cancelled && !needInstall)
	                            {
	                                startAnalyticsIfNeeded();
	
	                                finishInit(result);
	                            }
	                        }
					    }
					    else
					    {
					    	error = new RalnonoError("NOSDCARD", activity.getString(R.string.ralnono_common_error_sdcard_access));
					    	throw new IOException("Unable to access SD card");
					    }
				    }
				}
			}
			catch (Exception e)
			{
				Log.d("ralnono", "ERROR : cannot init API", e);
		    	
	            // A cancelled task reports nothing on failure.
	            if (!cancelled)
	            {
	    			String details = "";
	    			Activity activity = activityRef.get();
	    	    	if(activity != null)
	    		    	details = activity.getString(R.string.ralnono_common_error_unable_to_init_api) + e.getLocalizedMessage();
	    	    	// details is "" when the activity is gone. Otherwise it is the localized
	    	    	// prefix followed by the exception message.
	    	    	error =  new RalnonoError("APINOTINIT", details);
	    	    	finishInit(EInitResult.FAIL);
	            }
			}
		}

		/**
		 * Performs initBase
		 */
		private EInitResult initBase()
		{
			EInitResult initResult = EInitResult.FAIL;
			
			Context activity = activityRef.get();
			if(activity != null && !cancelled)
			{
	        	//Construction of the full path and service
				String initBaseUrl = initUrl + CommonConstants.INIT_BASE_SERVICE;
				
				// Placeholders in the service path are filled in. For example, siteId 12,
				// appVersion 3 and lang "en" give "12", "3" and "en". lang must be non-null here,
				// or String.replace throws.
				String argsURL = initBaseUrl.replace("${siteId}", siteId + "");
				argsURL = argsURL.replace("${appVers}", appVersion + "");
				argsURL = argsURL.replace("${lang}", lang);
				
				//Retrieving InitBase's parser
				InitConfigParser parser = new InitConfigParser();
				
				if(!cancelled)
				{
					//Parsing the config xml
					error = XmlResponseHandler.send(argsURL, parser);
					// Only the code "XMLLNO" counts as a successful parse. Any other code takes
					// the offline branch below.
					if("XMLLNO".equals(error.getCode()))
					{
						initResult = EInitResult.SUCCESS;
						
						//Save default lang if not the same
	                    if(!lang.equalsIgnoreCase(parser.getLang())){
	                    	// The server may serve a different language. It is adopted and saved
	                    	// as the default for offline starts, and must be set before mapsUrl
	                    	// and dataDirPath are built.
	                    	saveDefaultLang(parser.getLang());
	                    	lang = parser.getLang();
						}
						//Set properties taken from initConfig only
						lbsUrl = parser.getLbsUrl();
						contentUrl = parser.getContentUrl();
	                    // For example, a base "X/" and lang "fr" give "X/fr/".
	                    mapsUrl = parser.getMapsUrl() + lang + "/";
	                    analyticsUrl = parser.getAnalyticsUrl();
	                    
	                    // Built only after lang is final, so the path matches the served language.
	                    dataDirPath = buildDataDirPath();
	                    rwDataDirPath = createRWDataDir();
	                    
						if(!cancelled)
						{
		                    // filterNotDeployed reads dataDirPath, so it must run after the path
		                    // is built.
		                    packagesAvailable = parser.getPackages();
		                    //Filter available packages to get packages to update
		                    packagesToUpdate = filterNotDeployed(packagesAvailable);
		                    if(!cancelled)
		                    {
		                        // SUCCESS_WITH_NEW_DATA as soon as at least one package is not
		                        // deployed.
		                        if (packagesToUpdate.size() > 0)
		                        	initResult = EInitResult.SUCCESS_WITH_NEW_DATA;
	                        	// Only a successful initBase sets initialized. The offline branch
	                        	// leaves it unchanged.
	                        	initialized = true;
							}
						}
					}
					else
					{
						// initResult stays FAIL, but paths are still built so data already on the
						// device can be used.
						Log.d("Init", "Error during initBase, with code " + error.getCode());
						//Try to reuse data stored previously.
						
	                    dataDirPath = buildDataDirPath();
	                    rwDataDirPath = createRWDataDir();
	                    
	                    //Check if we can use latest lang saved
	                    File data = new File(dataDirPath);
	                    // If nothing exists for the requested lang, fall back to the saved default
	                    // and rebuild dataDirPath. rwDataDirPath does not depend on lang.
	                    if(!data.isDirectory()){
	                    	String defaultLang = loadDefaultLang();
							if(defaultLang != null){
								lang = defaultLang;
								//Rebuild data directory
								dataDirPath = buildDataDirPath();
							}
	                    }
					}
				}
			}
			
			return initResult;
		}
		
		/**
		 * Filter available packages on the device (package already installed)
		 * @param packages List of packages to check
		 * @return List of not installed packages
		 */
		private Stack<PackageDescriptor> filterNotDeployed(Stack<PackageDescriptor> packages)
		{
			// Iterates bottom to top and pushes, so the kept packages keep their relative order.
			// Empty input gives an empty stack.
			Stack<PackageDescriptor> retPackages = new Stack<PackageDescriptor>();
			
			for(PackageDescriptor desc : packages)
			{
				// Deployed means the given type and version are already present under dataDirPath.
				if(!PackageDescriptor.isDeployed(dataDirPath, desc.getType(), desc.getVersion()))
				{
					retPackages.push(desc);
				}
			}
			return retPackages;
		}

		/**
		 * The task reports through finishInit, so this callback is unused.
		 */
		@Override
		public void onInitDone(EInitResult result, RalnonoError error) {}

		@Override
		public void onInstallProgress(long cur, long total)
		{
			// Forwards to the provider, which forwards to the caller's listener.
			if(listener != null)
				listener.onInstallProgress(cur, total);
		}

		@Override
		public void onDataUpdateDone(boolean success, RalnonoError error)
		{
			// Skipped when the activity is gone or the task was cancelled.
			Activity activity = activityRef.get();
			if(activity != null && !cancelled)
			{
				Log.d("Package", "Install from file " + (success?"succeeded":"failed : " + error.getMessage()));
				
				// On success, initBase reruns so config and paths reflect the installed data. On
				// failure, the result of the first initBase is reported.
				if(success)
				{
					//Continue processing init after installing packages from file
					result = initBase();
				}
				
				finishInit(result);
			}
		}

		@Override
		public void onDownloadProgress(long cur, long total) 
		{
			if(listener != null)
				listener.onDownloadProgress(cur, total);
		}

		/**
		 * This task ignores download-begin events.
		 */
		@Override
		public void onPackageDowloadBegin(EPackageType type) {}
	}
}
