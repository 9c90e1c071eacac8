package com.ralnono;

/**
 * Declares no members and is visible only inside com.ralnono.
 */
interface Marker {
}
