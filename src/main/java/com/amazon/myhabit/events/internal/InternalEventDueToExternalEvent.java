/*
 * Event that pairs an internal event with the external event that triggered it, so a listener can
 * react to the internal kind and still see its cause. Both values are kept exactly as given and
 * joined into text of the form "X due to Y". The class implements Event and not InternalEvent, so
 * one wrapper cannot be passed as the internal event of another.
 */
package com.amazon.myhabit.events.internal;

import com.amazon.myhabit.events.Event;
import com.amazon.myhabit.events.external.ExternalEvent;

public final class InternalEventDueToExternalEvent<TInternalEvent extends InternalEvent> implements Event {

    private final TInternalEvent event;
    private final ExternalEvent externalEvent;

    // region Constructor

    public InternalEventDueToExternalEvent(TInternalEvent eventKind, ExternalEvent externalEvent) {
        this.event = eventKind;
        this.externalEvent = externalEvent;
    }

    /**
     * Factory that infers the internal event type from the first argument.
     */
    public static <T extends InternalEvent> InternalEventDueToExternalEvent<T> create(T eventKind, ExternalEvent externalEvent) {
        return new InternalEventDueToExternalEvent<T>(eventKind, externalEvent);
    }

    // endregion Constructor

    // region Accessors

    @Override
    public String toString() {
        return String.format("%s due to %s", this.event, this.externalEvent);
    }

    public TInternalEvent getInternalEvent() {
        return this.event;
    }

    public ExternalEvent getExternalEvent() {
        return this.externalEvent;
    }

    // endregion Accessors
}
