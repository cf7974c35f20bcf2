package com.valtenix.core.error;

/**
 * Unchecked wrapper thrown when script-side state handling fails.
 */
public class ScriptException extends RuntimeException {

    /**
     * Handle a script error inside the library.
     * @param message the error message
     */
    public ScriptException(String message) { super(message); }
}
