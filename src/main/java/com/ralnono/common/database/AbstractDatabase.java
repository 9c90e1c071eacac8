package com.ralnono.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralnono.common.utils.Log;

import java.util.concurrent.Semaphore;

/**
 *	Database container basic class.
 */
public abstract class AbstractDatabase {
	
	/** Lock the database for other tasks while executing modifications.  */
	protected Semaphore mDBMutex = new Semaphore(1);
	
	/** Database connection. */
	protected SQLiteDatabase mDB = null;

	/** Opening mode. */
	protected int mOpeningMode = SQLiteDatabase.OPEN_READONLY;
	
	/** Path to the database location. */
	protected String mDBPath = "";
	/** Name of the database. */
	private String name = "";

	/**
	 * Default constructor.
	 */
	protected AbstractDatabase() {
	}

	/**
	 * Lock the database for writing.
	 * @throws InterruptedException
	 */
	public void lock() throws InterruptedException {
		// The same single-permit semaphore guards open, close and hasColumn. Semaphores are not
		// reentrant, so calling any of them while holding this lock blocks forever.
		mDBMutex.acquire();
	}

	/**
	 * Unlock the database.
	 */
	public void unlock() {
		mDBMutex.release();
	}

	/**
	 * Set the path to the DB.
	 */
	public abstract void setDBPath();
	
	/** 
	 * Get the name of the database.
	 * @return The name of the database.
	 */
	public String getName() { 
		return name; 
	}
	
	/**
	 * Set the name of the database.
	 * @param name The name of the database.
	 */
	public void setName(String name) { 
		this.name = name; 
	}
	
	/**
	 * Get the database.
	 * @return The database.
	 */
	public SQLiteDatabase getDB() {
		return(mDB);
	};

	/**
	 * Open the database.
	 * @return True if the database has been opened.
	 */
	public boolean open() {
		try {
			mDBMutex.acquire();
			
			if((mDB == null) || (!mDB.isOpen())) {
				// Opens only when there is no live connection, so repeated calls reuse it. mDBPath
				// must already be set through setDBPath().
				mDB = SQLiteDatabase.openDatabase(mDBPath, null, mOpeningMode);
			}
		}
		catch (SQLiteException e) {
			Log.d("database", "failed to open ralnono database", e);
		}
		catch (InterruptedException e) {
			Log.d("database", "failed to open ralnono database", e);
		}
		finally {
			mDBMutex.release();
		}
		
		// Also true when an earlier connection was already open and no new open was tried.
		return (((mDB != null) && (mDB.isOpen())) ? true : false);
	}

	/**
	 * Close the database.
	 */
	public void close() {
		try {
			mDBMutex.acquire();
			if ((mDB != null) && (mDB.isOpen())) {
				// mDB keeps the closed instance; open() checks isOpen() and reopens it later.
				mDB.close();
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		finally {
			mDBMutex.release();
		}
	}
	
	/**
	 * Verify if a table has a given column.
	 * @param table Table to check.
	 * @param column Column to find.
	 * @return True if the column is present. 
	 */
	public boolean hasColumn(String table, String column) {
		boolean ret = false;
		
		try {
			lock();
			
			if (mDB != null & mDB.isOpen()) {
				Cursor cursor = null;
				
				try {
					// Same query to retrieve some table type as result
					String query = "SELECT * FROM " + table;
					cursor = mDB.rawQuery(query, null);
					if (cursor != null) {
						// Only the result's column metadata is inspected. Any exception, including
						// a missing column, ends in the outer catch and gives false.
						ret = (cursor.getColumnIndexOrThrow(column) != -1);
					}
				} 
				finally {
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
		}
		catch (Exception e){
	        // Any failure means the column is reported as absent
		}
		finally {
			unlock();
		}
		
		return ret;
	}
}
