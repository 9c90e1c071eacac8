/*
 * Snapshots the host app and device for the user event: package and version, site id, site version
 * and language from InitProvider, OS release, screen size in pixels, carrier, network type, device
 * model and a phone or tablet class. The no-arg constructor reads all of this live through the
 * application context held by AnalyticsManager, while the long constructor takes every value
 * ready-made. AnalyticsMessageBody reads the getters to fill a UserInfo message, and isEqual
 * compares two snapshots on their site and network fields only.
 */
package com.ralnono.analytics.entities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralnono.analytics.AnalyticsConstants;
import com.ralnono.analytics.AnalyticsManager;
import com.ralnono.common.NetworkUtils;
import com.ralnono.init.InitProvider;

/**
 * Event type 0: device, app and site description sent with the site id it was created for.
 */
public class AnalyticsUserEvent extends AnalyticsEvent {
    public static final String TAG = "AnalyticsUserEvent";
    /**
     * Strings start as "" so that a no-arg construction that fails or has no context leaves no
     * null for the protobuf setters; the long constructor stores whatever it is given, null
     * included.
     */
    private String apiVersion = "";
    private String carrier = "";
    private String deviceName = "";
    private String modelName = "";
    private String network = "";
    private String osVersion = "";
    private String platform = "";
    private String resolution = "";
    private int siteId;
    private String siteLang = "";
    private int siteVersion;
    private String version = "";

    /**
     * Leaves eventType at 0, which already matches the user type.
     */
    public AnalyticsUserEvent(long eventId, long timeStamp, String UUID, int siteVersionCode, String apiVersion, int siteID, String version, String siteLang, String platform, String osVersion, String resolution, String carrier, String network, String deviceName, String modelName) {
        // Takes id, timestamp and guid as given, instead of stamping the clock and reading the
        // guid from AnalyticsManager as the int constructor does.
        super(eventId, timeStamp, UUID);
        this.siteVersion = siteVersionCode;
        this.apiVersion = apiVersion;
        this.siteId = siteID;
        this.version = version;
        this.siteLang = siteLang;
        this.platform = platform;
        this.osVersion = osVersion;
        this.resolution = resolution;
        this.carrier = carrier;
        this.network = network;
        this.deviceName = deviceName;
        this.modelName = modelName;
    }

    /**
     * With no application context, or if the package lookup fails, every string stays "" and the
     * ids stay 0. The lookup is the first statement in the try block.
     */
    public AnalyticsUserEvent() {
        // super(0) sets the user type code and stamps the current time and guid before any device
        // data is read, so both are set even when the context is null.
        super(0);
        Context context = AnalyticsManager.getInstance().getApplicationContext();
        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Packed as packageName/versionName, e.g. "com.example.app/1.2".
                this.version = new StringBuilder(String.valueOf(pInfo.packageName)).append("/").append(pInfo.versionName).toString();
                this.apiVersion = "3.2.0_RC0";
                // Site id, app version and language are copied now, so later changes in
                // InitProvider don't reach this event; AnalyticsMessageBody sends this stored site
                // id, not the current one.
                this.siteId = InitProvider.getInstance().getSiteId();
                this.siteVersion = InitProvider.getInstance().getAppVersion();
                this.siteLang = InitProvider.getInstance().getLang();
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.platform = "Android";
                this.osVersion = Build.VERSION.RELEASE;
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                // Width by height in pixels, e.g. "1080x1920". It depends on current orientation.
                this.resolution = new StringBuilder(String.valueOf(dm.widthPixels)).append("x").append(String.valueOf(dm.heightPixels)).toString();
                // String.valueOf turns a null operator name into the text "null", so carrier is
                // never null; the StringBuilder only copies the string.
                this.carrier = new StringBuilder(String.valueOf(manager.getNetworkOperatorName())).toString();
                this.network = new StringBuilder(String.valueOf(NetworkUtils.getNetworkType(context))).toString();
                this.deviceName = new StringBuilder(String.valueOf(Build.MODEL)).toString();
                // modelName holds the form factor from isTablet, not the model; the hardware model
                // is in deviceName.
                this.modelName = isTablet(context) ? AnalyticsConstants.TYPE_TABLET : AnalyticsConstants.TYPE_PHONE;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK (15); sizes LARGE (3) and XLARGE (4) count as
     * tablets.
     */
    public static boolean isTablet(Context context) {
        // For example, a NORMAL layout masks to 2, which is below LARGE, so it counts as a phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getSiteVersion() {
        return this.siteVersion;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public int getSiteId() {
        return this.siteId;
    }

    public String getVersion() {
        return this.version;
    }

    public String getSiteLang() {
        return this.siteLang;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getOSVersion() {
        return this.osVersion;
    }

    public String getResolution() {
        return this.resolution;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String getNetwork() {
        return this.network;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getModelName() {
        return this.modelName;
    }

    /**
     * Compares only site id, site version, language and network; the device fields are ignored.
     * siteLang must be non-null on this instance.
     */
    public boolean isEqual(AnalyticsUserEvent userEvent) {
        // userEvent must be non-null. Fields are checked in order and the first mismatch returns
        // false; matching site id 42, version 3 and lang "en" with different network strings still
        // returns false.
        if (this.siteId != userEvent.getSiteId()) {
            return false;
        }
        if (this.siteVersion != userEvent.getSiteVersion()) {
            return false;
        }
        if (!this.siteLang.equals(userEvent.getSiteLang())) {
            return false;
        }
        if (this.network.equals(userEvent.getNetwork())) {
            return true;
        }
        return false;
    }
}
