/*
 * Unchecked exception carrying only a message; Process.exec wraps every failure in one.
 */
package com.valtenix.ext.components.process;

public class ProcessException extends RuntimeException{
    public ProcessException(String message) {
        super(message);
    }
}
