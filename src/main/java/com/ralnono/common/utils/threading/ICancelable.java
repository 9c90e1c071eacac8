package com.ralnono.common.utils.threading;

/**
 * A task that can be cancelled.
 */
public interface ICancelable
{
	/**
	 * @param mayInterruptIfRunning True to interrupt the task if it is running
	 */
	void cancel(boolean mayInterruptIfRunning);
}
