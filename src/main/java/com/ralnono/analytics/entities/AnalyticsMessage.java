/*
 * Batches events for sending. The list starts null, so setEvents must be called before addEvent,
 * getEventsOfType or clearEvents.
 */
package com.ralnono.analytics.entities;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsMessage {
    public static final String TAG = "AnalyticsMessage";
    private List<AnalyticsEvent> events;

    public void addEvent(AnalyticsEvent event) {
        this.events.add(event);
    }

    public List<AnalyticsEvent> getEvents() {
        return this.events;
    }

    public void setEvents(List<AnalyticsEvent> events) {
        this.events = events;
    }

    private void clearEvents() {
        this.events.clear();
    }

    /**
     * Returns a new list of matching events in their original order. For example, types 1, 2, 1
     * filtered by 1 return the first and third events.
     */
    public List<AnalyticsEvent> getEventsOfType(int eventType) {
        List<AnalyticsEvent> eventsOfType = new ArrayList();
        for (AnalyticsEvent event : this.events) {
            if (event.getEventType() == eventType) {
                eventsOfType.add(event);
            }
        }
        return eventsOfType;
    }
}
