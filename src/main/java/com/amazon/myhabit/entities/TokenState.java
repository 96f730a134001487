/*
 * Maps the text ids the service uses for token states to enum constants, and flags RESERVED,
 * EXPIRED and PENDING_CLAIM as needing the product cache. valueForID resolves an id by scanning
 * the constants and keeps each hit in a shared map for later calls.
 */
package com.amazon.myhabit.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The valid states for a token, as defined by the service.
 */
public enum TokenState {
    RESERVED("Reserved", true),
    EXPIRED("Expired", true),
    PENDING_CLAIM("PendingClaim", true),
    CLAIMED("Claimed"),
    RETURNED("Returned"),
    WAITLISTED("Waitlisted"),
    NOTIFICATION("NotifyWhenAvailable"),
    PENDING_RESERVATION("PendingReservation"),
    DEPRECATED("Deprecated"),
    CLOSED("Closed");

    /**
     * Holds only ids that resolved, so unknown ids are rescanned on each call; a race between
     * threads only repeats the scan and stores the same constant.
     */
    private static Map<String, TokenState> idLookup = new ConcurrentHashMap<String, TokenState>();

    private boolean requiresProductCache = false;

    private String id;

    TokenState(String id) {
        this.id = id;
    }

    TokenState(final String id, final boolean requiresProductCache) {
        this.id = id;
        this.requiresProductCache = requiresProductCache;
    }

    public String getId() {
        return id;
    }

    public boolean requiresProductCache() {
        return requiresProductCache;
    }


    /**
     * Matching is exact and case-sensitive: "Claimed" gives CLAIMED, "claimed" throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static TokenState valueForID(final String id) {
        if (id == null) {
            throw new NullPointerException("Cannot lookup token state for null id");
        }

        TokenState ret = idLookup.get(id);

        if (ret == null) {
            for (final TokenState state : TokenState.values()) {
                if (state.getId().equals(id)) {
                    ret = state;
                    idLookup.put(id, ret);
                    break;
                }
            }
        }

        if (ret == null) {
            throw new IllegalArgumentException("No TokenState exists for id " + id);
        }

        return ret;
    }
}
