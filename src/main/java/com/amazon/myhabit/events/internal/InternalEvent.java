package com.amazon.myhabit.events.internal;

import com.amazon.myhabit.events.Event;

/**
 * Marker type for internal events; it adds nothing to Event.
 */
public interface InternalEvent extends Event {

}
