package com.ralnono.analytics.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralnono.analytics.entities.AnalyticsEvent;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.analytics.entities.AnalyticsMessage;
import com.ralnono.analytics.entities.AnalyticsUserEvent;
import com.ralnono.common.database.WriteAheadDatabase;
import com.ralnono.common.utils.FileUtils;
import com.ralnono.common.utils.Log;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.EPackageType;
import com.ralnono.init.InitProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton SQLite store for analytics events. Each row in UserEvent, GenericEvent or
 * LocationEvent has a matching AbstractEvent row holding its id and type code (0 user, 1 generic,
 * 2 location). loadEvents finds events only through those rows, so the two inserts must stay
 * paired.
 */
public class AnalyticsDatabase extends WriteAheadDatabase {

    /** The log tag. */
    public static final String LOG_TAG = "RALNONO_ANALYTICS_DB";

    /** Singleton instance. */
    private static AnalyticsDatabase INSTANCE = null;

    /** Packaged database path . */
    private String packagedDbPath;

    //CONSTANT FIELDS FOR THE DATABASE

    /* Common field to all tables */
    /** The constant column Timestamp. */
    public static final String COLUMN_TIMESTAMP = "timestamp";
    /** The constant column guid. */
    public static final String COLUMN_GUID = "guid";

    /* Abstract Event table */
    /** The constant AbstractEvent table. */
    public static final String TABLE_ABSTRACT_EVENT = "AbstractEvent";
    /** The constant column EventId. */
    public static final String COLUMN_EVENT_ID = "eventId";
    /** The constant column EventType. */
    public static final String COLUMN_EVENT_TYPE = "eventType";
    /** The constant column requestId. */
    public static final String COLUMN_REQUEST_ID = "requestId";

    /* Generic Event table */
    /** The constant GenericEvent table. */
    public static final String TABLE_GENERIC_EVENT = "GenericEvent";
    /** The constant type. */
    public static final String COLUMN_TYPE = "type";
    /** The constant string1 */
    public static final String COLUMN_STRING1 = "string1";
    /** The constant string2 */
    public static final String COLUMN_STRING2 = "string2";
    /** The constant double1 */
    public static final String COLUMN_DOUBLE1 = "double1";
    /** The constant double2 */
    public static final String COLUMN_DOUBLE2 = "double2";
    /** The constant int1 */
    public static final String COLUMN_INT1 = "int1";
    /** The constant int2 */
    public static final String COLUMN_INT2 = "int2";

    /* Position table */
    /** The constant Position table */
    public static final String TABLE_POSITION = "Position";

    /* User Event table */
    /** The constant UserEvent table */
    public static final String TABLE_USER_EVENT = "UserEvent";
    /** The constant SDKVersion column */
    public static final String COLUMN_VERSION = "version";
    /** The constant ApiVersion column */
    public static final String COLUMN_API_VERSION = "apiVersion";
    /** The constant SiteId column */
    public static final String COLUMN_SITE_ID = "siteId";
    /** The constant Version column */
    public static final String COLUMN_APPLICATION_VERSION = "applicationVersion";
    /** The constant Language column */
    public static final String COLUMN_LANGUAGE = "language";
    /** The constant platform column */
    public static final String COLUMN_PLATFORM = "platform";
    /** The constant osVersion column */
    public static final String COLUMN_OS_VERSION = "osVersion";
    /** The constant resolution column */
    public static final String COLUMN_RESOLUTION = "resolution";
    /** The constant carrier column */
    public static final String COLUMN_CARRIER = "carrier";
    /** The constant network column */
    public static final String COLUMN_NETWORK = "network";
    /** The constant deviceName column */
    public static final String COLUMN_DEVICE_NAME = "deviceName";
    /** The constant modelName column */
    public static final String COLUMN_MODEL_NAME = "modelName";

    /* Location Event table */
    /** The constant LocationEvent table */
    public static final String TABLE_LOCATION_EVENT = "LocationEvent";
    /** The constant x column */
    public static final String COLUMN_X = "x";
    /** The constant y column */
    public static final String COLUMN_Y = "y";
    /** The constant mapId column */
    public static final String COLUMN_MAP_ID = "mapId";
    /** The constant accuracy column */
    public static final String COLUMN_ACCURACY = "accuracy";
    /** The constant azimuth column */
    public static final String COLUMN_AZIMUTH = "azimuth";
    /** The constant flags column */
    public static final String COLUMN_FLAGS = "flags";


    /**
     * Once true it stays true for the life of the singleton, so the sqlite_master check runs at
     * most once after a success. A failed check leaves it false, and the next insert checks again.
     */
    private boolean integrityVerified = false;

    /**
     * Gets an instance for the singleton.
     * 
     * @return an instance of this class
     */
    public static AnalyticsDatabase getInstance() {
        // Lazy creation. Registration with InitProvider happens only here and after a template
        // recopy in ensureDatabaseReady, never on later calls.
        if (INSTANCE == null) {
            // Creating instance if no one created
            INSTANCE = new AnalyticsDatabase();
            // Register to init provider
            InitProvider.getInstance().registerDBHelper(INSTANCE, EPackageType.ANALYTICS.getDirName());

        }
        return INSTANCE;
    }

    /**
     * Instantiates a new database engine for info.
     * Set the path of the DB.
     */
    private AnalyticsDatabase() {
        super();
        // Sets the database paths
        setDBPath();
    }

    /**
     * The writable file lives under the data root in analytics/analytics.db. The template lives
     * under the package data dir, in the ANALYTICS dir name. A failure to create the directory is
     * only logged, so the later copy in prepareDatabaseFile is where the failure shows.
     */
    @Override
    public void setDBPath() {
        // Creates the analytics directory
        try {
            File saveDir = new File(InitProvider.getInstance().getDataDirRootPath() + "/"
                    + "analytics");
            saveDir.mkdirs();
        } catch (Exception e) {
            Log.d(LOG_TAG,
                    "Unable to create analytics RW database", e);
        }

        mDBPath = InitProvider.getInstance().getDataDirRootPath() + "/" + "analytics"
                + "/" + "analytics.db";

        // packaged context
        packagedDbPath = InitProvider.getInstance().getDataDirPath() + "/"
                + EPackageType.ANALYTICS.getDirName() + "/" + "analytics.db";
        Log.d(LOG_TAG, "Analytics DB path set to :" + mDBPath + " from template : " +
                packagedDbPath);
    }

    /**
     * The writable file must exist before the parent opens it. If the template copy fails, this
     * returns false and the parent open is never attempted.
     */
    @Override
    public boolean open() {
        if (prepareDatabaseFile()) {
            return super.open();
        }
        return false;
    }
    
    public boolean isDatabaseOpen() {
        if (mDB == null || !mDB.isOpen()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prepare database file.
     *
     * @return true, if successful
     */
    public boolean prepareDatabaseFile() {
        // Starts true so that an existing file counts as ready. An existing file is never replaced
        // here, even if its tables are missing; ensureDatabaseReady handles that case.
        boolean isCopied = true;
        // Copies Database
        File targetFile = new File(mDBPath);
        if (!targetFile.exists()) {
            File packagedDB = new File(packagedDbPath);
            isCopied = FileUtils.copy(packagedDB, targetFile);
            Log.d(LOG_TAG, isCopied ? ("The database was successfully copied") : "An error occured while copying the database");
        } else {
            Log.d(LOG_TAG, ("The database was already copied"));
        }

        return isCopied;
    }
    
    public boolean packagedDatabaseExists() {
        boolean exists = false;
        File packagedDB = new File(packagedDbPath);
        exists = packagedDB.exists();
        Log.d(LOG_TAG, ("The database exist in the package"));
        return exists;
    }
    
    /**
     * Only the insert paths call this. It treats a closed database or a missing AbstractEvent
     * table as damaged, closes the handle and overwrites the file from the template. This method
     * does not reopen the database itself. If the handle is still closed afterwards, the insert's
     * isOpen check makes it return false.
     */
    private boolean ensureDatabaseReady() {
        if(integrityVerified)
            return true;
     // test the integrity of the database and if it's not sane , reinitialize it from packaged database
        // we check if one of the table exists
        Log.d(LOG_TAG, "checking database integrity");
        boolean needToCopyDatabase=false;
        if (!mDB.isOpen()) {
            needToCopyDatabase = true;
        } else {
            Cursor cursor = null;
            try {
                lock();
                final SQLiteDatabase db = getDB();
                if (db != null && db.isOpen()) {
                    // sqlite_master returns one row only when a table of that name exists, so an
                    // empty cursor means the schema is absent.
                    cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='"
                            + AnalyticsDatabase.TABLE_ABSTRACT_EVENT + "';",
                            null);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Failure: inserting new poi");
            } finally {
                unlock();
            }
            // A null cursor covers both a closed handle and a failed query. Either one leads to
            // the same recopy as a missing table.
            if(cursor ==null || !cursor.moveToFirst()){
                // cursor is empty there is no table
                needToCopyDatabase = true;
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if(needToCopyDatabase){
            // we need to copy packaged database
            Log.d(LOG_TAG, "Database needs to be copied again");
            // The handle is closed before the file is overwritten, so the copy does not replace
            // the file underneath an open connection.
            close();
            if(copyPackagedDatabase()) {
                InitProvider.getInstance().registerDBHelper(INSTANCE, EPackageType.ANALYTICS.getDirName());
                // If the copy fails, integrityVerified stays false and the method returns false,
                // so the insert that called it writes nothing.
                integrityVerified = true;
            }
        } else {
            // database structure is correct
            integrityVerified = true;
        }
        Log.d(LOG_TAG, integrityVerified ? "Database is ready to be used" : "database is corrupted");
        return integrityVerified;
        

    }

    /**
     * Streams the template over the writable path. A missing template gives false rather than an
     * exception.
     */
    private boolean copyPackagedDatabase() {
        boolean isCopied = false;
        File sourceFile = new File(packagedDbPath);
        File targetFile = new File(mDBPath);
        try {
            isCopied=FileUtils.writeStream(new BufferedInputStream(new FileInputStream(sourceFile)), targetFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return isCopied;
    }

    /**
     * insert data in the AbstractEvent table
     * This table is not global but used with other tables to do junction.
     * 
     * @param event
     *            the event to insert
     * @return True if the insertion has succeed. False otherwise.
     */
    public boolean insertAbstractEvent(AnalyticsEvent event) {
        // Writes the junction row. It must run after the concrete insert, because eventId is the
        // rowid that insert produced. It does not call ensureDatabaseReady itself.
        boolean success = false;

        final ContentValues values = new ContentValues();
        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                values.put(COLUMN_EVENT_ID, event.getEventId());
                values.put(COLUMN_EVENT_TYPE, event.getEventType());
                values.put(COLUMN_REQUEST_ID, event.getRequestId());


                // attempt to insert the abstract event
                success = db.insert(TABLE_ABSTRACT_EVENT, null, values) != -1;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "");
        } finally {
            unlock();
        }

        return success;
    }

    /**
     * remove all data in the AbstractEvent table
     * 
     * @param events
     *            list of events to delete
     * @return True if the deletion has succeed. False otherwise.
     */
    private static boolean deleteAbstractEvents(List<AnalyticsEvent> events) {
        // Rows are matched on eventId || '_' || eventType because ids from different concrete
        // tables can be equal. For example, generic event 12 becomes '12_1' and user event 12
        // becomes '12_0', so deleting one leaves the other. The IN list is built from the events,
        // so the list must not be empty.
        boolean success = false;

        int numberOfdeletedRows = -1;
        try {
            // These static helpers lock and unlock the singleton, so they share its lock with the
            // instance methods.
            final AnalyticsDatabase database = AnalyticsDatabase.getInstance();
            database.lock();

            final SQLiteDatabase db = database.getDB();
            if (db != null && db.isOpen()) {
                String whereClause = " " + COLUMN_EVENT_ID + "|| '_' ||" + COLUMN_EVENT_TYPE + " IN (";
                for (int i = 0; i < events.size(); i++) {
                    whereClause += "'" + events.get(i).getEventId() + "_" + events.get(i).getEventType() + "'";
                    whereClause += (i < events.size() - 1) ? ", " : ")";
                }

                numberOfdeletedRows = db.delete(TABLE_ABSTRACT_EVENT, whereClause, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }
        // Success requires exactly one deleted row per event. The count stays -1 when the database
        // is closed, which gives false.
        success = numberOfdeletedRows == events.size();

        return success;
    }

    /**
     * insert data in the GenericEvent table
     * 
     * @param event
     *            the event to insert
     * @return True if the insertion has succeed. False otherwise.
     */
    public boolean insertGenericEvent(AnalyticsGenericEvent event) {
        // Order matters: concrete row first (it yields the id), then the AbstractEvent row, then
        // the positions keyed by that id. Without its AbstractEvent row the event is never loaded,
        // so a failed junction insert makes the result false.
        boolean success = false;

        if (ensureDatabaseReady()) {
            final ContentValues values = new ContentValues();
            try {
                lock();
                final SQLiteDatabase db = getDB();
                if (db != null && db.isOpen()) {
                    values.put(COLUMN_TIMESTAMP, event.getTimestamp());

                    values.put(COLUMN_GUID, event.getGuid());
                    values.put(COLUMN_TYPE, event.getType());
                    // A null type is only logged. The row is still inserted with a null type.
                    if (event.getType() == null) {
                        Log.d(LOG_TAG, "type is null");
                    }
                    values.put(COLUMN_STRING1, event.getString1());
                    values.put(COLUMN_STRING2, event.getString2());
                    values.put(COLUMN_DOUBLE1, event.getDouble1());
                    values.put(COLUMN_DOUBLE2, event.getDouble2());
                    values.put(COLUMN_INT1, event.getInt1());
                    values.put(COLUMN_INT2, event.getInt2());

                    // attempt to insert the generic event
                    final long result = db.insert(TABLE_GENERIC_EVENT, null, values);
                    if (result != -1) {
                        success = true;
                        // The rowid is narrowed to int. insertAbstractEvent and insertPositions
                        // read it back through getEventId.
                        event.setEventId((int) result); // set the eventId of the generic event
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Failure: inserting new poi");
            } finally {
                unlock();
            }

            if (success) {
                // do junction with abstract table
                success = insertAbstractEvent(event);

                success = insertPositions(event) && success;
            }
        }
        return success;
    }

    /**
     * Insert positions.
     *
     * @param event the event
     * @return always true
     */
    public boolean insertPositions(AnalyticsGenericEvent event) {
        // Builds one multi-row INSERT. For two positions: VALUES (x1, y1, m1, id),(x2, y2, m2,
        // id). The method always returns true; SQL errors are only printed.
        boolean success = true;

        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                // First insert new values
                String request = "INSERT INTO " + TABLE_POSITION + " (" + COLUMN_X + ", " + COLUMN_Y + ", " + COLUMN_MAP_ID
                        + ", genericEventID"
                        + ") VALUES  ";

                for (int i = 0; i < event.getPositions().size(); i++) {
                    final Position position = event.getPositions().get(i);
                    request += "(" + position.getX() + ", " + position.getY() + ", " + position.getMapID() + ", " + event.getEventId()
                            + ")";
                    if (i < event.getPositions().size() - 1) {
                        request += ",";
                    }
                }
                // With no positions the statement would end after VALUES, so it is not executed at
                // all.
                if (event.getPositions().size() > 0) {
                    db.execSQL(request);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();

        } catch (InterruptedException e) {
            e.printStackTrace();

        } finally {
            unlock();
        }
        return success;
    }

    /**
     * remove all data in the GenericEvent table
     * 
     * @param events
     *            list of events to delete
     * @return True if the deletion has succeed. False otherwise.
     */
    private static boolean deleteGenericEvents(List<AnalyticsEvent> events) {
        // The ids come from the GenericEvent rowids assigned at insert time. A non-empty list is
        // required to build the IN clause.
        boolean success = false;

        int numberOfdeletedRows = -1;
        try {
            final AnalyticsDatabase database = AnalyticsDatabase.getInstance();
            database.lock();

            final SQLiteDatabase db = database.getDB();
            if (db != null && db.isOpen()) {
                String request = " id IN (";
                for (int i = 0; i < events.size(); i++) {
                    request += (i < events.size() - 1) ? events.get(i).getEventId() + ", " : events.get(i).getEventId() + ")";
                }

                numberOfdeletedRows = db.delete(TABLE_GENERIC_EVENT, request, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }
        success = numberOfdeletedRows == events.size();

        // Positions are removed only when every generic row was deleted. Otherwise they stay in
        // the Position table.
        if (success) {
            // the result of the position deletion does not affect the returned value
            deletePositions(events);
        }

        return success;

    }

    /**
     * remove the positions linked to the given generic events
     * 
     * @param events
     *            list of generic events whose positions are deleted
     * @return True if as many rows as events were deleted. False otherwise.
     */
    private static boolean deletePositions(List<AnalyticsEvent> events) {
        // The count compares Position rows with events, not positions with events. An event with
        // zero or two positions makes this false even when every delete worked.
        boolean success = false;

        int numberOfdeletedRows = -1;
        try {
            final AnalyticsDatabase database = AnalyticsDatabase.getInstance();
            database.lock();

            final SQLiteDatabase db = database.getDB();
            if (db != null && db.isOpen()) {
                String request = " genericEventId IN (";
                for (int i = 0; i < events.size(); i++) {
                    request += (i < events.size() - 1) ? events.get(i).getEventId() + ", " : events.get(i).getEventId() + ")";
                }

                numberOfdeletedRows = db.delete(TABLE_POSITION, request, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }
        success = numberOfdeletedRows == events.size();

        return success;
    }

    /**
     * Create an AnalyticsGenericEvent object instantiated with from cursor parameter.
     * 
     * @param cursor
     *            the cursor to load from
     * @return the AnalyticsGenericEvent object created
     */
    private AnalyticsGenericEvent cursorToGenericEvent(Cursor cursor) {
        // Both position arguments are null here. loadGenericEvents attaches positions afterwards,
        // which needs the eventId read from "id".
        final long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        final String guid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GUID));
        final long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));
        final String type = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE));
        final String string1 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STRING1));
        final String string2 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STRING2));
        final double double1 = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_DOUBLE1));
        final double double2 = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_DOUBLE2));
        final int int1 = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INT1));
        final int int2 = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INT2));

        AnalyticsGenericEvent event = new AnalyticsGenericEvent(eventId, timestamp, guid, type, null, null, string1, string2, double1, double2,
                int1, int2);
        // 1: generic event type
        event.setEventType(1);

        return event;
    }

    /**
     * Load all positions linked to the given generic event.
     * 
     * @param event
     *            the event whose positions are loaded
     * @return the list of positions
     */
    private static List<Position> loadPositions(AnalyticsGenericEvent event) {
        // One query per generic event, bound by genericEventId. The cursor is read after the lock
        // is released.
        Cursor cursor = null;

        // we use a temporary list to store positions and affect them later to generic event
        final List<Position> epos = new ArrayList<Position>();

        try {
            AnalyticsDatabase.getInstance().lock();
            final SQLiteDatabase db = AnalyticsDatabase.getInstance().getDB();
            if (db != null && db.isOpen()) {
                String whereClause = " WHERE genericEventId = ? ";
                String[] whereArgs = { ("" + event.getEventId()) };

                final String query = "SELECT * FROM " + TABLE_POSITION + whereClause;
                cursor = db.rawQuery(query, whereArgs);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }

        // A closed database or a failed query leaves the cursor null, and an empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                final double x = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_X));
                final double y = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_Y));
                final int mapId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MAP_ID));
                epos.add(new Position(mapId, x, y));

            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return epos;
    }

    /**
     * insert data in the UserEvent table
     * 
     * @param event
     *            the event to insert
     * @return True if the insertion has succeed. False otherwise.
     */
    public boolean insertUserEvent(AnalyticsUserEvent event) {
        // Success requires both the UserEvent row and its AbstractEvent row. A failed junction
        // insert leaves the UserEvent row in place, but this still returns false.
        boolean success = false;

        if (ensureDatabaseReady()) {
            final ContentValues values = new ContentValues();
            try {
                lock();
                final SQLiteDatabase db = getDB();
                if (db != null && db.isOpen()) {
                    values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                    values.put(COLUMN_GUID, event.getGuid());
                    values.put(COLUMN_VERSION, event.getVersion());
                    values.put(COLUMN_API_VERSION, event.getApiVersion());
                    values.put(COLUMN_SITE_ID, event.getSiteId());
                    values.put(COLUMN_APPLICATION_VERSION, event.getSiteVersion());
                    values.put(COLUMN_LANGUAGE, event.getSiteLang());
                    values.put(COLUMN_PLATFORM, event.getPlatform());
                    values.put(COLUMN_OS_VERSION, event.getOSVersion());
                    values.put(COLUMN_RESOLUTION, event.getResolution());
                    values.put(COLUMN_CARRIER, event.getCarrier());
                    values.put(COLUMN_NETWORK, event.getNetwork());
                    values.put(COLUMN_DEVICE_NAME, event.getDeviceName());
                    values.put(COLUMN_MODEL_NAME, event.getModelName());

                    // attempt to insert the user event
                    long result = db.insert(TABLE_USER_EVENT, null, values);
                    if (result != -1) {
                        success = true;
                        // Rowid narrowed to int for the junction row.
                        event.setEventId((int) result);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                unlock();
            }

            if (success) {
                // do junction with abstract table
                success = insertAbstractEvent(event);
            }
        }
        return success;
    }

    /**
     * remove all data in the UserEvent table
     * 
     * @param events
     *            list of events to delete
     * @return True if the deletion has succeed. False otherwise.
     */
    private static boolean deleteUserEvents(List<AnalyticsEvent> events) {
        boolean success = false;

        int numberOfdeletedRows = -1;
        try {
            final AnalyticsDatabase database = AnalyticsDatabase.getInstance();
            database.lock();

            final SQLiteDatabase db = database.getDB();
            if (db != null && db.isOpen()) {
                String request = " id IN (";
                for (int i = 0; i < events.size(); i++) {
                    request += (i < events.size() - 1) ? events.get(i).getEventId() + ", " : events.get(i).getEventId() + ")";
                }

                numberOfdeletedRows = db.delete(TABLE_USER_EVENT, request, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }
        success = numberOfdeletedRows == events.size();

        return success;
    }

    /**
     * Create an AnalyticsUserEvent object instantiated with from cursor parameter.
     * 
     * @param cursor
     *            the cursor to load from
     * @return the AnalyticsUserEvent object created
     */
    private AnalyticsUserEvent cursorToUserEvent(Cursor cursor) {
        // Columns are read by name, so their order in the table does not matter. The constructor's
        // argument order is not the order of the reads.
        final long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        final String guid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GUID));
        final long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));
        final String version = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VERSION));
        final String apiVersion = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_API_VERSION));
        final int siteId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SITE_ID));
        final int applicationVersion = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPLICATION_VERSION));
        final String language = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LANGUAGE));
        final String platform = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PLATFORM));
        final String osVersion = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OS_VERSION));
        final String resolution = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESOLUTION));
        final String carrier = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CARRIER));
        final String network = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NETWORK));
        final String deviceName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_NAME));
        final String modelName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MODEL_NAME));

        final AnalyticsUserEvent event = new AnalyticsUserEvent(eventId, timestamp, guid, applicationVersion, apiVersion, siteId,
                version, language, platform, osVersion, resolution, carrier, network, deviceName, modelName);
        // 0: user event type
        event.setEventType(0);

        return event;
    }

    /**
     * insert data in the LocationEvent table
     * 
     * @param event
     *            the event to insert
     * @return True if the insertion has succeed. False otherwise.
     */
    public boolean insertLocationEvent(AnalyticsLocationEvent event) {
        // getPosition() is dereferenced three times, so a location event without a position throws
        // before the insert.
        boolean success = false;

        if (ensureDatabaseReady()) {
            final ContentValues values = new ContentValues();
            try {
                lock();
                final SQLiteDatabase db = getDB();
                if (db != null && db.isOpen()) {
                    values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                    values.put(COLUMN_GUID, event.getGuid());
                    values.put(COLUMN_X, event.getPosition().getX());
                    values.put(COLUMN_Y, event.getPosition().getY());
                    values.put(COLUMN_MAP_ID, event.getPosition().getMapID());
                    values.put(COLUMN_ACCURACY, event.getAccuracy());
                    values.put(COLUMN_AZIMUTH, event.getAzimuth());
                    values.put(COLUMN_FLAGS, event.getFlags());

                    // attempt to insert the location event
                    long result = db.insert(TABLE_LOCATION_EVENT, null, values);
                    if (result != -1) {
                        success = true;
                        event.setEventId((int) result);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Failure: inserting new poi");
            } finally {
                unlock();
            }

            if (success) {
                // do junction with abstract table
                success = insertAbstractEvent(event);
            }
        }
        return success;
    }

    /**
     * remove all data in the LocationEvent table
     * 
     * @param events
     *            list of events to delete
     * @return True if the deletion has succeed. False otherwise.
     */
    private static boolean deleteLocationEvents(List<AnalyticsEvent> events) {
        boolean success = false;

        int numberOfdeletedRows = -1;
        try {
            final AnalyticsDatabase database = AnalyticsDatabase.getInstance();
            database.lock();

            final SQLiteDatabase db = database.getDB();
            if (db != null && db.isOpen()) {
                String request = " id IN (";
                for (int i = 0; i < events.size(); i++) {
                    request += (i < events.size() - 1) ? events.get(i).getEventId() + ", " : events.get(i).getEventId() + ")";
                }

                numberOfdeletedRows = db.delete(TABLE_LOCATION_EVENT, request, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            AnalyticsDatabase.getInstance().unlock();
        }
        success = numberOfdeletedRows == events.size();

        return success;
    }

    /**
     * Create an AnalyticsLocationEvent object instantiated with from cursor parameter.
     * 
     * @param cursor
     *            the cursor to load from
     * @return the AnalyticsLocationEvent object created
     */
    private AnalyticsLocationEvent cursorToLocationEvent(Cursor cursor) {
        final long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        final String guid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GUID));
        final long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));
        final double x = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_X));
        final double y = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_Y));
        final int mapId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MAP_ID));
        final float accuracy = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_ACCURACY));
        final float azimuth = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_AZIMUTH));
        final int flags = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FLAGS));
        final Position position = new Position(mapId, x, y);

        AnalyticsLocationEvent event = new AnalyticsLocationEvent(eventId, timestamp, guid, accuracy, azimuth, flags, position);
        // 2: location event type
        event.setEventType(2);

        return event;
    }

    /**
     * This request loads data from AbstractEvent
     * this request returns the first requestSize rows of AbstractEvent.
     * 
     * @param requestSize
     *            the maximum number of rows read from AbstractEvent
     * @return the list of all events in the table abstractEvent
     */
    public List<AnalyticsEvent> loadEvents(int requestSize) {

        // Reads at most requestSize AbstractEvent rows, with no ORDER BY. SQLite treats a negative
        // LIMIT as no limit. The result is grouped as user, then generic, then location, not in
        // AbstractEvent order. Ids with no matching concrete row are dropped without notice.
        List<AnalyticsEvent> completeEventList = new ArrayList<AnalyticsEvent>();
        Cursor cursor = null;
        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                final String query = "SELECT * FROM " + TABLE_ABSTRACT_EVENT + " LIMIT " + requestSize;
                cursor = db.rawQuery(query, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            unlock();
        }

        List<Integer> userEventIds = new ArrayList<Integer>();
        List<Integer> genericEventIds = new ArrayList<Integer>();
        List<Integer> locationEventIds = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // channel event depending on their type (0: user, 1: generic, 2: location)
                final int eventType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EVENT_TYPE));
                final int eventId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EVENT_ID));
                // Unknown type codes fall to default and are skipped, so their junction rows are
                // never loaded.
                switch (eventType) {
                case 1:
                    genericEventIds.add(eventId);
                    break;
                case 2:
                    locationEventIds.add(eventId);
                    break;
                case 0:
                    userEventIds.add(eventId);
                    break;
                default:
                    break;
                }

            } while (cursor.moveToNext());
        }
        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // we dont make requests if there are no ids in the list
        if (userEventIds.size() != 0) {
            final List<AnalyticsUserEvent> userEvents = loadUserEvents(userEventIds);
            completeEventList.addAll(userEvents);
        }

        if (genericEventIds.size() != 0) {
            final List<AnalyticsGenericEvent> genericEvents = loadGenericEvents(genericEventIds);
            completeEventList.addAll(genericEvents);
        }

        if (locationEventIds.size() != 0) {
            final List<AnalyticsLocationEvent> locationEvents = loadLocationEvents(locationEventIds);
            completeEventList.addAll(locationEvents);
        }

        return completeEventList;
    }

    /**
     * This request loads data from UserEvent
     * this request selects all columns and rows from the UserEvent table for ids contained into the list.
     * 
     * @param ids
     *            the ids list from which we load attributes
     * @return the list of user events
     */
    private List<AnalyticsUserEvent> loadUserEvents(List<Integer> ids) {
        // Requires a non-empty ids list. For [3, 7] the clause is " WHERE id IN (3, 7)". Rows come
        // back in SQLite's order, not list order.
        List<AnalyticsUserEvent> userEvents = new ArrayList<AnalyticsUserEvent>();
        Cursor cursor = null;
        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {

                String whereClause = " WHERE id IN (";
                for (int i = 0; i < ids.size(); i++) {
                    whereClause += (i < ids.size() - 1) ? ids.get(i) + ", " : ids.get(i) + ")";
                }
                final String query = "SELECT * FROM " + TABLE_USER_EVENT + whereClause;
                cursor = db.rawQuery(query, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            unlock();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                userEvents.add(cursorToUserEvent(cursor));
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return userEvents;
    }

    /**
     * This request loads data from GenericEvent
     * this request selects all columns and rows from the GenericEvent table for ids contained into the list.
     * 
     * @param ids
     *            the ids list from which we load attributes
     * @return the list of generic events
     */
    private List<AnalyticsGenericEvent> loadGenericEvents(List<Integer> ids) {

        // Same non-empty precondition as loadUserEvents. This also runs one extra Position query
        // per returned row.
        List<AnalyticsGenericEvent> genericEvents = new ArrayList<AnalyticsGenericEvent>();
        Cursor cursor = null;
        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                String whereClause = " WHERE id IN (";
                for (int i = 0; i < ids.size(); i++) {
                    whereClause += (i < ids.size() - 1) ? ids.get(i) + ", " : ids.get(i) + ")";
                }

                final String query = "SELECT * FROM " + TABLE_GENERIC_EVENT + whereClause;
                cursor = db.rawQuery(query, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            unlock();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                final AnalyticsGenericEvent event = cursorToGenericEvent(cursor);

                // load positions and put them into the current event
                List<Position> epos = loadPositions(event);
                // Only the first two positions are kept, as pos1 and pos2. Any further positions
                // for the event are ignored.
                for (int i = 0; i < epos.size(); i++) {
                    if (i == 0) {
                        event.setPos1(epos.get(0));
                    }
                    if (i == 1) {
                        event.setPos2(epos.get(1));
                    }
                }

                // add the event to the list that will be returned
                genericEvents.add(event);
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return genericEvents;
    }

    /**
     * This request loads data from LocationEvent
     * this request selects all columns and rows from the LocationEvent table for ids contained into the list.
     * 
     * @param ids
     *            the ids list from which we load attributes
     * @return the list of location events
     */
    private List<AnalyticsLocationEvent> loadLocationEvents(List<Integer> ids) {

        // Same non-empty precondition and ordering as loadUserEvents.
        List<AnalyticsLocationEvent> locationEvents = new ArrayList<AnalyticsLocationEvent>();
        Cursor cursor = null;
        try {
            lock();
            final SQLiteDatabase db = getDB();
            if (db != null && db.isOpen()) {
                String whereClause = " WHERE id IN (";
                for (int i = 0; i < ids.size(); i++) {
                    whereClause += (i < ids.size() - 1) ? ids.get(i) + ", " : ids.get(i) + ")";
                }

                final String query = "SELECT * FROM " + TABLE_LOCATION_EVENT + whereClause;
                cursor = db.rawQuery(query, null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            unlock();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                locationEvents.add(cursorToLocationEvent(cursor));
            } while (cursor.moveToNext());
        }

        // close cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return locationEvents;
    }

    /**
     * This request remove the correct data inside the events depending on their attribute type.
     * 
     * @param message
     *            the message that store all events we must delete
     */
    public static void deleteEvents(AnalyticsMessage message) {
        // first we take specific events (0: user, 1: generic, 2: location)
        List<AnalyticsEvent> usersEvents = message.getEventsOfType(0);
        // The type codes must match those given by the cursorTo* methods. Concrete tables are
        // cleared first and AbstractEvent last. The abstract delete runs even if a concrete delete
        // reported false, and every boolean result is discarded.
        if (usersEvents.size() > 0) {
            deleteUserEvents(usersEvents);
        }

        List<AnalyticsEvent> genericEvents = message.getEventsOfType(1);
        if (genericEvents.size() > 0) {
            deleteGenericEvents(genericEvents);
        }

        List<AnalyticsEvent> locationEvents = message.getEventsOfType(2);
        if (locationEvents.size() > 0) {
            deleteLocationEvents(locationEvents);
        }

        // when event types are treated
        // we can delete abstracts
        if (message.getEvents().size() > 0) {
            deleteAbstractEvents(message.getEvents());
        }
    }

}
