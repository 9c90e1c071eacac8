/*
 * Wraps a standard Semaphore so that its no-argument acquire, tryAcquire and release each write
 * Android debug log lines before and after the underlying call, naming the guarded resource. The
 * overrides delegate to the Logged variants with an empty suffix; callers can pass a suffix to
 * tell call sites apart.
 */
package com.ralnono.common.utils.threading;

import android.util.Log;

import java.util.concurrent.Semaphore;

public class LoggingSemaphore extends Semaphore
{
	private static final long serialVersionUID = -5334352959540618120L;

	private String resourceName = null;

	private String logTag = null;

	public LoggingSemaphore(int permits, String logTag, String resourceName)
	{
		super(permits);
		this.resourceName = resourceName;
		this.logTag = logTag;
	}

	public LoggingSemaphore(int permits, boolean fair, String logTag, String resourceName)
	{
		super(permits, fair);
		this.resourceName = resourceName;
		this.logTag = logTag;
	}

	@Override
	public boolean tryAcquire()
	{
		return tryAcquireLogged("");
	}

	@Override
	public void acquire() throws InterruptedException
	{
		acquireLogged("");
	}

	@Override
	public void release()
	{
		releaseLogged("");
	}

	public boolean tryAcquireLogged(String suffix)
	{
		Log.d(logTag, "Trying to acquire " + resourceName + " ... " + suffix);
		// Non-blocking, so exactly one of the two outcome lines follows the attempt.
		boolean acquired = super.tryAcquire();
		if (acquired)
		{
			Log.d(logTag, "Acquired " + resourceName + " ! " + suffix);
		}
		else
		{
			Log.d(logTag, "Not acquired " + resourceName + " ! " + suffix);
		}
		return acquired;
	}

	public void acquireLogged(String suffix) throws InterruptedException
	{
		Log.d(logTag, "Trying to acquire " + resourceName + " ... " + suffix);
		// Blocks until a permit is free; if interrupted, the exception propagates and only the
		// "Trying" line is logged.
		super.acquire();
		Log.d(logTag, "Acquired " + resourceName + " ! " + suffix);
	}

	public void releaseLogged(String suffix)
	{
		Log.d(logTag, "Trying to release " + resourceName + " ... " + suffix);
		// The "Released" line is written after the permit is returned.
		super.release();
		Log.d(logTag, "Released " + resourceName + " ! " + suffix);
	}

}
