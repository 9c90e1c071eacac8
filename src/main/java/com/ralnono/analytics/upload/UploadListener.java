/*
 * Package-private interface with no members, so implementing it requires no methods.
 */
package com.ralnono.analytics.upload;

interface UploadListener {
}
