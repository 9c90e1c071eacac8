package com.ralnono.common.utils.threading;

/**
 * An action that a DialogTask runs in the background.
 */
public interface BackgroundAction
{
	/**
	 * Runs the action, on the background thread.
	 */
	void execute();

	/**
	 * Asks the running action to stop.
	 */
	void cancel();
}
