/*
 * Checked exception for an HTTP exchange that came back unsuccessful. The constructor folds the
 * URI, status code, reason phrase and server message into the exception message. Only the status
 * code is kept as a field, so callers can sort the failure into client-side (4xx) or server-side
 * (5xx).
 */
package com.amazon.myhabit.exception;

import java.net.URI;

public final class HTTPOperationNotSuccessful extends Exception {

    private static final long serialVersionUID = 5558294657863654569L;

    private final int statusCode;

    public HTTPOperationNotSuccessful(final URI uri, final int statusCode, final String reasonPhrase,
            final String errorMessage) {
        // For example, a 404 with reason "Not Found" reads "...we got #404 (Not Found). The server
        // responded: ...".
        super(String.format(
                "The HTTP operation wasn't successful: while trying to access %s we got #%s (%s). The server responded: %s",
                uri, Integer.valueOf(statusCode), reasonPhrase, errorMessage));

        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final boolean isClientError() {
        return this.isStatusCodeBetween(400, 499);
    }

    public final boolean isServerError() {
        return this.isStatusCodeBetween(500, 599);
    }

    /**
     * Both bounds are inclusive: 499 counts as a client error and 500 as a server error, while 399
     * and 600 fall into neither group.
     */
    private boolean isStatusCodeBetween(final int floor, final int ceiling) {
        return floor <= this.statusCode && this.statusCode <= ceiling;
    }

    /**
     * Works on any caught exception. It returns false for other exception types, and for null,
     * because instanceof fails.
     */
    public static boolean isClientError(final Exception exception) {
        return exception instanceof HTTPOperationNotSuccessful && ((HTTPOperationNotSuccessful) exception).isClientError();
    }
}
