/*
 * Runs an external command through ProcessBuilder and exposes its merged stdout and stderr as
 * text. The setters configure the instance and must be called before exec, which the inherited run
 * delegates to. exec starts the child, then installs a ThreadLocal whose initializer reads the
 * output stream. With wait set, exec reads the output and waits for exit itself; otherwise a later
 * result() performs the read. status and isStopped query the started child, so they need exec
 * first.
 */
package com.valtenix.ext.components.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class Process extends ProcessTemplateMethod {
    /**
     * A new ThreadLocal is created on each exec, so text cached from an earlier run is dropped.
     */
    private ThreadLocal<String> reader;
    private InputStream ins;
    private String out;
    /**
     * When true, each captured line is prefixed with its zero-based index and a space, giving "0
     * first" and then "1 second".
     */
    private boolean line;
    private boolean stopped;
    private boolean bind;
    private java.lang.Process process;
    private String[] args;
    /**
     * Markers are separated by ";;", so "READY;;DONE" gives the two markers "READY" and "DONE".
     */
    private String stopIn;
    private String base;
    private boolean wait;
    /**
     * These entries are added on top of the inherited environment and replace any variable with
     * the same name.
     */
    private Map<String, String> variables;


    public Process() {
        this.variables = new HashMap<>();
    }

    /**
     * The items of the "env" array are only printed to standard output; variables stays an empty
     * map. Without "env", variables stays null, which setVariables accepts. args is left unset and
     * wait stays false.
     */
    public Process(NativeObject obj) {
        if(Objects.nonNull(obj.get("env"))){
            NativeArray array = (NativeArray)obj.get("env");
            array.forEach(item-> System.out.println(item));
            this.variables = new HashMap<>();
        }
    }

    /**
     * The ThreadLocal initializer consumes and closes the process stream on the first call from a
     * thread, so call this only after exec. Later calls on that thread return the cached text.
     * With wait set, exec makes the first call itself.
     */
    public ProcessResponse result() {
        ProcessResponse r = new ProcessResponse();
        r.setRaw(reader.get());
        return r;
    }


    public Process(String[] args) {
               this.args = args;
        this.variables = new HashMap<>();
        this.wait = true;
    }

    public void line(boolean value) {
        line = value;
    }

    public Process args(String[] args) {
        this.args = args;
        return this;
    }

    public Process variables(Map<String, String> value) {
        this.variables = value;
        return this;
    }

    /**
     * exitValue throws IllegalThreadStateException while the child is alive, which gives
     * "running". An exit code of 2 gives "error", and 0 gives "success".
     */
    public String status() {
        String result = "";
        try {
            if (process.exitValue() != 0) {
                result = "error";

            } else {
                result = "success";
            }
        } catch (IllegalThreadStateException ix) {
            result = "running";
        }
        return result;
    }

    /**
     * Both print and out set the same redirect file path.
     */
    public void print(String value) {
        out = value;
    }

    public void out(String value) {
        out = value;
    }

    /**
     * With bind set, inheritIO sends the child's output to this JVM's console, and the captured
     * text becomes empty.
     */
    public void bind(boolean value) {
        bind = value;
    }

    public void stopIn(String value) {
        stopIn = value;
    }

    public Process wait(boolean value) {
        this.wait = value;
        return this;
    }

    public Process base(String value) {
        base = value;
        return this;
    }

    public boolean isStopped() {
        return !process.isAlive();
    }


    /**
     * The elapsed nanoseconds are divided by 1,000,000 and stored as a Date that many milliseconds
     * after the epoch, so 1.5 seconds becomes 1500 ms. With wait off, the time covers only the
     * start of the child. Any failure is rethrown as a ProcessException that carries only the
     * message.
     */
    public ProcessResponse exec() throws IOException {
        ProcessResponse processResponse = new ProcessResponse();
        processResponse.setType("process");
        try {
            long startTime = System.nanoTime();
            exec(args);
            long elapsedTime = System.nanoTime() - startTime;
            processResponse.setTime(new Date(elapsedTime / 1_000_000));
        } catch (Exception e) {
            throw new ProcessException(e.getMessage());
        }

        return processResponse;
    }

    private void exec(String[] args) throws IOException, InterruptedException {
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        // Merging stderr into stdout lets the reader see both streams in one ordered text.
        processBuilder.redirectErrorStream(true);
        if (Objects.nonNull(out)) {
            File redirectFile = new File(out);
            if (!redirectFile.exists()) {
                redirectFile.createNewFile();
            }
            // Output is appended, so the file keeps its earlier content across runs. The child's
            // stream then carries nothing, so result text is empty.
            processBuilder.redirectOutput(
                    ProcessBuilder.Redirect.appendTo(redirectFile));
        }
        if (bind) {
            processBuilder.inheritIO();
        }
        setVariables(processBuilder);

        if (Objects.nonNull(base)) {
            processBuilder.directory(new File(base));
        }
        process = processBuilder.start();
        // The stream is captured in a field so that the initializer reads this run's output.
        ins = process.getInputStream();
        reader = ThreadLocal.withInitial(new Supplier<String>() {

            @Override
            public String get() {
                StringBuilder r = new StringBuilder("");
                try {
                    String[] stops = null;
                    if (stopIn != null) {
                        stops = stopIn.split(";;");
                    }
                    BufferedReader bf = new BufferedReader(new InputStreamReader(ins));
                    String lineOut = null;
                    int count = 0;

                    while ((lineOut = bf.readLine()) != null) {
                        // With markers set, no line is appended. The read ends at the first line
                        // that holds a marker.
                        if (stops == null) {
                            if (line) {
                                r.append(count + " " + lineOut + "\n");
                            } else {
                                r.append(lineOut + "\n");
                            }

                            count++;
                        } else {
                            final String str = lineOut;
                            // A line matches when it contains any marker as a substring, so
                            // "server READY now" matches "READY".
                            if (Arrays.stream(stops).filter(s -> {
                                return str.contains(s);
                            }).count() > 0) {
                                stopped = true;
                                break;
                            }
                        }

                    }

                    ins.close();
                    stopped = true;

                } catch (Exception e) {
                    // Because the initializer throws, no value is stored, and a later get on the
                    // same thread runs the read again.
                    throw new RuntimeException(e.getMessage());
                }

                return r.toString();
            }
        });
        // wait is true by default only through the String[] constructor. The output is read
        // first, so a child that fills the pipe is not left blocked while this thread waits.
        if (wait) {
            reader.get();
            process.waitFor();
            stopped = true;
        }
    }

    /**
     * A null or empty map adds nothing to the environment.
     */
    private void setVariables(ProcessBuilder processBuilder) {
        if (variables != null && variables.size() > 0) {
            variables.entrySet().forEach(f -> {
                processBuilder.environment().put(f.getKey(), f.getValue());
            });

        }

    }


}
