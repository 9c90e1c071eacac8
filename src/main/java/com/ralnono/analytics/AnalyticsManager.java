/*
 * Collects analytics events into AnalyticsDatabase and uploads them to the analytics URL in
 * batches, all through one lazily created shared instance. start reads a two-line CSV
 * configuration and turns recording on only when that configuration loads and the packaged
 * database exists; if an analytics URL is set it also starts a SenderThread. The add and try
 * methods write to the database only while started, and location events are throttled by the
 * configured location frequency. The sender's timer repeatedly loads a batch of stored events,
 * posts it and deletes it on the expected reply code, until stop cancels it and clears the started
 * flag.
 */
package com.ralnono.analytics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralnono.analytics.database.AnalyticsDatabase;
import com.ralnono.analytics.entities.AnalyticsEvent;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.analytics.entities.AnalyticsMessage;
import com.ralnono.analytics.entities.AnalyticsUserEvent;
import com.ralnono.analytics.upload.AlwaysValidResponseChecker;
import com.ralnono.analytics.upload.AnalyticsMessageBody;
import com.ralnono.common.RalnonoError;
import com.ralnono.common.net.loader.XmlResponseHandler;
import com.ralnono.common.utils.Log;
import com.ralnono.init.EPackageType;
import com.ralnono.init.InitProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AnalyticsManager {

    /**
     * Created on first call to getInstance, with no synchronization around the null check.
     */
    private static AnalyticsManager instance = null;
    private static final String LOG_TAG = "RALNONO_ANALYTICS";

    private Context context = null;

    /**
     * Values from the second CSV line split on ';'; getSettingValue reads index 0 as message size,
     * 1 as message frequency and 2 as location frequency.
     */
    private String[] config = null;
    private String uuid;
    /**
     * Last location event accepted into the database, used as the reference time for throttling
     * the next ones.
     */
    private AnalyticsLocationEvent lastLocationEvent = null;
    /**
     * Last user event written, so an identical new one is not stored again.
     */
    private AnalyticsUserEvent lastUserEvent;

    private boolean started = false;
    private SenderThread senderThread = null;

    private enum Setting {
        ANALYTICS_MESSAGE_SIZE,
        ANALYTICS_MESSAGE_FREQUENCY,
        ANALYTICS_LOCATION_FREQUENCY
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * Builds the path from the data directory, the analytics package directory name and the file
     * name, and returns true only when a second line exists. A missing file just returns false,
     * while any other read error also calls stop(); the finally block logs "configuration set" in
     * every case.
     */
    private boolean loadConfig() {
        boolean retValue = false;
        File conf = new File(InitProvider.getInstance().getDataDirPath() + "/"
                + EPackageType.ANALYTICS.getDirName() + "/"
                + "analytics_config.csv");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(conf);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            // The first line is a header, the second one holds the values
            reader.readLine();

            String data = reader.readLine();

            if (data != null) {
                // For example the line "100;60000;30" gives config = {"100", "60000", "30"}.
                config = data.split(";");
                retValue = true;
            }

            reader.close();
        } catch (FileNotFoundException ex) {
            Log.d(LOG_TAG, "An error occured while setting the configuration");
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.d(LOG_TAG, "An error occured while setting the configuration");
            stop();
            ex.printStackTrace();
        } finally {
            Log.d(LOG_TAG, "configuration set");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }

        return retValue;
    }

    /**
     * Returns the parsed integer for the setting, or -1 when config is null, too short or holds a
     * non-number, since every such exception is caught here. Callers use the -1 as-is, without
     * checking for it.
     */
    private int getSettingValue(Setting setting) {
        int retIndex = -1;

        try {
            switch (setting) {
                case ANALYTICS_MESSAGE_SIZE:
                    retIndex = 0;
                    break;
                case ANALYTICS_MESSAGE_FREQUENCY:
                    retIndex = 1;
                    break;
                case ANALYTICS_LOCATION_FREQUENCY:
                    retIndex = 2;
                    break;
            }

            if (retIndex != -1) {
                // For example config[2] = "30" gives 30 for ANALYTICS_LOCATION_FREQUENCY.
                return Integer.valueOf(config[retIndex]);
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "An error occured while getting the parameters");
            retIndex = -1;
        }

        return retIndex;
    }

    private AnalyticsManager() {
    }

    /**
     * Caches a UUID whose high 64 bits are the hash code of the Android ID and whose low 64 bits
     * are the device ID hash shifted left by 32, so its low 32 bits are zero. A null context
     * returns "" without caching, while any exception caches "" for good. The "" + prefix turns a
     * null ID into the text "null" before hashing.
     */
    public String getUUID() {
        if (uuid == null && context != null) {
            String macAddress = "";
            String serialNumber = "";

            try {
                TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = "" + tMgr.getDeviceId();
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32));
                uuid = deviceUuid.toString();
            } catch (Exception e) {
                uuid = "";
                e.printStackTrace();
            }
        }

        return uuid != null ? uuid : "";
    }

    /**
     * Ignores a null context and repeated calls while started. The configuration is loaded before
     * the context is stored, and started is set before tryAddUserEvent, so the initial user event
     * is recorded only when startup fully succeeded.
     */
    public void start(Context context) {
        if (context != null) {
            if(!started) {
                Log.d(LOG_TAG, "Starting Analytics API");

                boolean configLoaded = loadConfig();
                this.context = context.getApplicationContext();

                // Both conditions must hold; otherwise every add method becomes a no-op.
                started = (configLoaded && AnalyticsDatabase.getInstance().packagedDatabaseExists());

                try {
                    // Without an analytics URL, events are still stored but no sender thread is
                    // created.
                    if (InitProvider.getInstance().getAnalyticsUrl() != null && started) {

                        if (senderThread == null) {
                            senderThread = new SenderThread();
                        }
                        senderThread.start();
                    }
                } catch (Exception ex) {
                    Log.d(LOG_TAG, AnalyticsConstants.MSG_THREAD_START_FAILED);
                }

                tryAddUserEvent();
            }
        }
    }

    /**
     * Cancels the sender's timer through interrupt when started. If no sender thread exists, the
     * resulting exception is caught and logged here.
     */
    public void stop() {
        Log.d(LOG_TAG, "Stopping Analytics API");

        if (isStarted()) {
            try {
                senderThread.interrupt();
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Unable to stop analytics request thread");
            }
        }

        // Dropping the reference lets a later start create a fresh thread, because a Java Thread
        // can only be started once.
        senderThread = null;
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Builds a user event from the current state and inserts it only when no previous one exists
     * or it differs by isEqual from the last one written.
     */
    public void tryAddUserEvent() {
        if (isStarted()) {
            AnalyticsUserEvent newEvent = new AnalyticsUserEvent();
            if (lastUserEvent == null || !lastUserEvent.isEqual(newEvent)) {
                Log.d(LOG_TAG, "Adding User Event");

                AnalyticsDatabase.getInstance().insertUserEvent(newEvent);
                lastUserEvent = newEvent;
            }
        }
    }

    /**
     * Generic events are inserted unfiltered while started.
     */
    public void addGenericEvent(AnalyticsGenericEvent evt) {
        if (isStarted()) {
            Log.d(LOG_TAG, "Adding Generic Event");
            AnalyticsDatabase.getInstance().insertGenericEvent(evt);
        }
    }

    /**
     * The first location event is always stored. Later ones are stored only when their timestamp
     * is strictly greater than the last stored timestamp plus the location frequency times 1000.
     * For example, with a frequency of 30 and a last timestamp of 1,000,000, an event at 1,030,000
     * is skipped and one at 1,030,001 is stored. Skipped events are not kept anywhere.
     */
    public void addLocationEvent(AnalyticsLocationEvent evt) {
        if (isStarted()) {
            Log.d(LOG_TAG, "Adding Location Event");
            if (lastLocationEvent == null) {
                // Records the user event before each accepted location, so a changed user state is
                // stored ahead of the location.
                tryAddUserEvent();

                AnalyticsDatabase.getInstance().insertLocationEvent(evt);
                lastLocationEvent = evt;
            } else {
                if ((lastLocationEvent.getTimestamp() + (getSettingValue(Setting.ANALYTICS_LOCATION_FREQUENCY) * 1000)) < evt.getTimestamp()) {
                    Log.d(LOG_TAG, "new LocationEvent");

                    tryAddUserEvent();

                    AnalyticsDatabase.getInstance().insertLocationEvent(evt);
                    lastLocationEvent = evt;
                } else {
                    Log.d(LOG_TAG, "LocationEvent postponed");
                }
            }
        }
    }

    /**
     * Its run only schedules a Timer and returns; the repeated upload work runs on the Timer's own
     * thread, starting at once and repeating every message-frequency period.
     */
    private class SenderThread extends Thread {
        private Timer timer = null;
        /**
         * Non-null while a batch is being built and sent; a tick that finds it set does nothing.
         */
        private AnalyticsMessage pendingBatch = null;

        @Override
        public void run() {
            super.run();

            if (timer == null) {
                timer = new Timer();
            }

            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (pendingBatch == null) {
                        pendingBatch = new AnalyticsMessage();
                        List<AnalyticsEvent> lEvents = new ArrayList<AnalyticsEvent>();

                        try {
                            // Loads at most message-size events; on an exception the empty list
                            // stays, so that tick sends nothing.
                            lEvents = AnalyticsDatabase.getInstance().loadEvents(getSettingValue(Setting.ANALYTICS_MESSAGE_SIZE));
                        } catch (Exception e) {
                            Log.d(LOG_TAG, "An error occured while getting the events from the database");
                        }

                        if (lEvents.size() > 0) {
                            Log.d(LOG_TAG, "Sending " + lEvents.size() + " analytics events to the server");

                            pendingBatch.setEvents(lEvents);

                            AnalyticsMessageBody body = new AnalyticsMessageBody(pendingBatch);
                            RalnonoError err = null;

                            try {
                                // Send exceptions are swallowed and leave err null, so the events
                                // stay in the database for a later tick.
                                err = XmlResponseHandler.sendWithBody(InitProvider.getInstance().getAnalyticsUrl(), body, new AlwaysValidResponseChecker());
                            } catch (Exception e) {
                            }

                            // Events are deleted only when the reply code equals this value. Any
                            // other code, or no reply, keeps them stored so they are sent again on
                            // the next tick.
                            if (err != null && err.getCode().equals("XMLLNO")) {
                                Log.d(LOG_TAG, lEvents.size() + " analytics message were sent.");

                                for (AnalyticsEvent evt : lEvents) {
                                    Log.d(LOG_TAG, evt.toString());
                                }
                                Log.d(LOG_TAG, "\n\n");

                                AnalyticsDatabase.deleteEvents(pendingBatch);
                            }

                            // Reset on both paths so the next tick builds a new message.
                            pendingBatch = null;
                        }
                        pendingBatch = null;
                    }
                }
            }, 0, getSettingValue(Setting.ANALYTICS_MESSAGE_FREQUENCY));
        }

        /**
         * Cancels the timer before interrupting, so no further upload ticks run; the thread itself
         * has already returned from run.
         */
        @Override
        public void interrupt() {
            timer.cancel();
            super.interrupt();
        }
    }
}
