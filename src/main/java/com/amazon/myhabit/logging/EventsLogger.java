package com.amazon.myhabit.logging;

import android.util.Log;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * A simple utility to log all events in the System with a very simple toString() conversion.
 *
 */
public final class EventsLogger {

    public EventsLogger(MBassador<Object> eventsBus) {
        eventsBus.subscribe(this);
    }

    /**
     * Handles every event on the bus, since every event is an Object.
     */
    @Handler
    public void onEvent(Object event) {
        Log.d("EVENT", event.toString());
    }
}
