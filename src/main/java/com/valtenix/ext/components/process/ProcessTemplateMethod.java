/*
 * Base class for runnable tasks: run simply delegates to the subclass's exec and returns its
 * response.
 */
package com.valtenix.ext.components.process;

import java.io.IOException;

public abstract class ProcessTemplateMethod {


    public ProcessResponse run() throws IOException {
        return exec();
    }

    public abstract ProcessResponse exec() throws IOException;



}
