package com.ralnono.common.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database opened with the create-if-necessary flag.
 */
public abstract class WriteAheadDatabase extends AbstractDatabase {

	/**
	 * Default constructor.
	 */	
	protected WriteAheadDatabase() {
	
		// Replaces the read-only default: the database opens read-write and the file at mDBPath is
		// created if absent.
		mOpeningMode = SQLiteDatabase.CREATE_IF_NECESSARY;
	}
}
