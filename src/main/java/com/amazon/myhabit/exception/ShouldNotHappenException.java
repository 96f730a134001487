/*
 * Unchecked exception for states the code treats as impossible. Each of its four constructors
 * passes straight to RuntimeException, so it adds no state or behaviour.
 */
package com.amazon.myhabit.exception;

public class ShouldNotHappenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ShouldNotHappenException() {
        super();
    }

    public ShouldNotHappenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ShouldNotHappenException(String detailMessage) {
        super(detailMessage);
    }

    public ShouldNotHappenException(Throwable throwable) {
        super(throwable);
    }
}
