/*
 * Checked exception with only a detail message and no cause, so callers must catch or declare it.
 */
package com.amazon.myhabit.exception;

/**
 * Checked exception for a service response that arrived but whose data can't be used, e.g. a
 * required key is missing.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
