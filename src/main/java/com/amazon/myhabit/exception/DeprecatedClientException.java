/*
 * Checked exception that carries a dialog title next to the text, which is stored as the standard
 * Exception message.
 */
package com.amazon.myhabit.exception;

/**
 * Thrown, and published on the bus, when the server answers that this app version must be
 * upgraded (HTTP 412 with policy "ForceUpgrade"); getTitle and getMessage hold the server's
 * title and text for the upgrade dialog.
 */
public class DeprecatedClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set once in the constructor, so the title can't change after the exception is
     * built.
     */
    private final String title;

    public DeprecatedClientException(String title, String msg) {
        super(msg);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
