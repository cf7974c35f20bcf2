/*
 * Mutable bean with no logic of its own: every field stays null until a setter is called. Scripts
 * read a command's printed output through getRaw, and that text can be empty when the command
 * prints nothing.
 */
package com.valtenix.ext.components.process;

import java.util.Date;

/**
 * What a Process gives back: its output (raw), the kind of run, the time it took and the process.
 */
public class ProcessResponse {

    private String raw;
    private String type;
    /**
     * A java.util.Date rather than a duration type; its meaning is set by whichever code fills it.
     */
    private Date time;
    private Process process;

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }
}
