/*
 * Backs console.log in scripts by writing one line to standard output.
 */
package com.valtenix.ext.components;

/**
 * The "console" global of the scripts.
 */
public class Console {

    /**
     * Prints the text on its own line.
     * @param value the text, numbers come as JavaScript writes them
     */
    public void log(String value) {
        System.out.println(value);
    }
}
