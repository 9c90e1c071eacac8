package com.ralnono.common.rendertouch;

/**
 * This enum define kind of render to be used for RTO
 */
public enum ERenderMode 
{
    /**
     * 3D render = use jPCT
     */
	RENDER_MODE_3D,
	/**
     * 2D render = use Canvas
     */
	RENDER_MODE_2D;
}
