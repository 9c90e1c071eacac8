/*
 * Forwards debug messages to android.util.Log only when CommonConstants.DEBUG is set; the
 * three-argument form also prints the throwable's stack trace.
 */
package com.ralnono.common.utils;

import com.ralnono.common.CommonConstants;

/**
 * Log wrapper that only logs in debug mode
 */
public class Log 
{
    
    public static void d(String tag,String msg, Throwable tr){
    	if (CommonConstants.DEBUG){
    		android.util.Log.d(tag,msg);
    		tr.printStackTrace();
    	}
    }
    
    public static void d(String tag,String msg){
    	if (CommonConstants.DEBUG){
    		android.util.Log.d(tag,msg);
    	}
    }
}
