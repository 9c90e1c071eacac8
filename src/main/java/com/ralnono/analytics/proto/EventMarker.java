/*
 * Declares an empty package-private interface with no members, visible only within the proto
 * package.
 */
package com.ralnono.analytics.proto;

interface EventMarker {
}
