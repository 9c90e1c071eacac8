package com.ralnono.common.internal;

/**
 * Empty marker interface.
 */
interface Marker {
	
}
