package com.ralnono.common.rendertouch;

/**
 * What an RTO answers to a touch: whether the renderer notifies its listener, stops offering the
 * touch to the other RTOs (consume), both or neither.
 */
public enum ETouchObjectResult
{
	/** Neither notify nor consume */
	RESULT_NOTHING,
	/** Notify the listener, let other RTOs see the touch */
	RESULT_NOTIFY,
	/** Stop the touch without notifying */
	RESULT_CONSUME,
	/** Notify the listener and stop the touch */
	RESULT_NOTIFY_CONSUME;
}
