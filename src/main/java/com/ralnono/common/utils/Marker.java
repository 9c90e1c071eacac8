package com.ralnono.common.utils;

/**
 * Empty marker interface.
 */
interface Marker
{
}
