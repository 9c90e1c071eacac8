/*
 * Public class with no fields, constructors or methods beyond the defaults.
 */
package com.ralnono.analytics.upload;

public class UploadPlaceholder {

}
