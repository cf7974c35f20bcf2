package com.valtenix.core.error;

/**
 * Unchecked, so callers need not declare it; Main catches it.
 */
public class CliException extends RuntimeException {

    /**
     * Constructor to afford the entire library to receive a personalized exception.
     * @param message the error message
     */
    public CliException(String message) { super(message); }
}
