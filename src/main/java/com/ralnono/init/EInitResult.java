package com.ralnono.init;

/**
 * Result of an init.
 */
public enum EInitResult {
	
	/** The init service answered and every package is deployed. */
	SUCCESS,
	
	/** The init service answered and at least one package is not deployed. */
	SUCCESS_WITH_NEW_DATA,
	
	/** The init service could not be reached or read. */
	FAIL
}
