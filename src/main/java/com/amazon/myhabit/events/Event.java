package com.amazon.myhabit.events;

/**
 * Root of all the entities that record something that happened in the app.
 */
public interface Event {
}
