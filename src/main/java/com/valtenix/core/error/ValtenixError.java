/*
 * Maps a possibly null exception message to the text printed after "error: " in the shell.
 */
package com.valtenix.core.error;

/**
 * Builds the line shown to the user for an error.
 */
public class ValtenixError {

    /**
     * The text shown for an error message.
     * @param message the error message, may be null
     * @return the message, or a short generic text when there is none
     */
    public static String get(String message) {
        return message != null ? message : "unexpected error.";
    }
}
