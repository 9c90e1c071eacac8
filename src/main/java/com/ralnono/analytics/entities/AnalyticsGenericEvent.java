/*
 * Generic event whose contents are a free-form label plus two optional positions, two strings, two
 * doubles and two ints. The full constructor rebuilds a stored event through the restore
 * constructor. The label-only constructor creates a new event with type code 1, stamped with the
 * current time and the manager's guid. getPositions gathers the non-null positions for callers
 * that want them as a list. toString gives a readable summary that leaves out unset fields.
 */
package com.ralnono.analytics.entities;

import com.ralnono.common.utils.geom.Position;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsGenericEvent extends AnalyticsEvent {
    private static final String TAG = "AnalyticsGenericEvent";
    private String type;
    private Position pos1;
    private Position pos2;
    private String string1;
    private String string2;
    private double double1;
    private double double2;
    private int int1;
    private int int2;

    /**
     * Goes through the restore constructor, so the type code is not set here; call setEventType if
     * code 1 is needed.
     */
    public AnalyticsGenericEvent(long eventId, long timestamp, String guid, String type, Position pos1, Position pos2, String string1, String string2, double double1, double double2, int int1, int int2) {
        super(eventId, timestamp, guid);
        this.type = type;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.string1 = string1;
        this.string2 = string2;
        this.double1 = double1;
        this.double2 = double2;
        this.int1 = int1;
        this.int2 = int2;
    }

    /**
     * Type code 1 is the code that AnalyticsMessage.getEventsOfType(1) matches for generic events
     * made here.
     */
    public AnalyticsGenericEvent(String type) {
        super(1);
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public Position getPos1() {
        return this.pos1;
    }

    public Position getPos2() {
        return this.pos2;
    }

    public String getString1() {
        return this.string1;
    }

    public String getString2() {
        return this.string2;
    }

    public double getDouble1() {
        return this.double1;
    }

    public double getDouble2() {
        return this.double2;
    }

    public int getInt1() {
        return this.int1;
    }

    public int getInt2() {
        return this.int2;
    }

    /**
     * Builds a new list on each call holding 0 to 2 entries, with pos1 before pos2. Changing the
     * list does not change the event's fields.
     */
    public List<Position> getPositions() {
        List<Position> positions = new ArrayList();
        if (this.pos1 != null) {
            positions.add(this.pos1);
        }
        if (this.pos2 != null) {
            positions.add(this.pos2);
        }
        return positions;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPos1(Position pos1) {
        this.pos1 = pos1;
    }

    public void setPos2(Position pos2) {
        this.pos2 = pos2;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    public void setDouble1(double double1) {
        this.double1 = double1;
    }

    public void setDouble2(double double2) {
        this.double2 = double2;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    /**
     * The label is always printed. Null positions and strings are left out, and so are ints and
     * doubles equal to zero, so a field set to 0 reads the same as one never set. For example,
     * type "tap" with only int1 = 5 gives "Generic Event with : \n label = tap int 1 = 5".
     */
    @Override
    public String toString() {
        String toReturn = new StringBuilder(String.valueOf("Generic Event with : \n label = ")).append(this.type).toString();
        if (this.pos1 != null) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" position 1 = ").append(this.pos1.toString()).toString();
        }
        if (this.pos2 != null) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" position 2 = ").append(this.pos2.toString()).toString();
        }
        if (this.string1 != null) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" string 1 = ").append(this.string1).toString();
        }
        if (this.string2 != null) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" string 2 = ").append(this.string2).toString();
        }
        if (this.int1 != 0) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" int 1 = ").append(this.int1).toString();
        }
        if (this.int2 != 0) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" int 2 = ").append(this.int2).toString();
        }
        if (this.double1 != 0.0d) {
            toReturn = new StringBuilder(String.valueOf(toReturn)).append(" double 1 = ").append(this.double1).toString();
        }
        // double2 is the last optional field, so its branch returns directly.
        if (this.double2 != 0.0d) {
            return new StringBuilder(String.valueOf(toReturn)).append(" double 2 = ").append(this.double2).toString();
        }
        return toReturn;
    }
}
