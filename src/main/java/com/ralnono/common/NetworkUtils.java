package com.ralnono.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public class NetworkUtils
{
	/**
	 * @param context A context
	 * @return The type name of the active network ("WIFI", "MOBILE"...), "NONE" when there is none
	 */
	public static String getNetworkType(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		return (info != null) ? info.getTypeName() : "NONE";
	}
}
