/*
 * Turns the command line into a ScriptRequest with buildRequest, and execute passes it to
 * ScriptService and prints the returned response through Rhino's string conversion. A null request
 * starts the shell instead. The shell reads lines through ValtenixScan and sends each line back
 * through buildRequest and execute, so every shell line is handled exactly like a command line.
 * The static isInteractive flag and the shared system object therefore last across lines.
 * isInteractive is set before the first line is read.
 */
package com.valtenix;

import com.valtenix.core.error.CliException;
import com.valtenix.core.error.ValtenixError;
import com.valtenix.core.js.ScriptService;
import com.valtenix.core.model.ScriptRequest;
import com.valtenix.core.system.ValtenixSystem;
import com.valtenix.ext.components.ValtenixScan;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Turns the command line into a ScriptRequest and runs it, or, with no arguments, runs the shell.
 */
public class Cli {

    /**
     * The program's version: the pom's, from the jar's manifest.
     */
    public static String version = Cli.class.getPackage().getImplementationVersion();

    /**
     * True while the shell runs: script errors then come back as "error: ..." strings.
     */
    public static boolean isInteractive = false;

    /**
     * The one ValtenixSystem behind the "System" global, so its variables last between shell lines.
     */
    public static ValtenixSystem system = new ValtenixSystem();

    /**
     * Only these first words count as actions; any other first word, including a misspelled
     * action, makes the whole input a statement.
     */
    private static final List<String> ACTIONS = Arrays.asList("create", "add", "update", "file", "run", "input");

    /**
     * With an action first, the rest of the args is its value; otherwise all args are a statement.
     * @param args command line arguments
     * @return the request, or null when there are no args, which starts the shell
     */
    public ScriptRequest buildRequest(String[] args) {
        if (args.length == 0) return null;

        ScriptRequest request = new ScriptRequest();
        if (ACTIONS.contains(args[0])) {
            // For args create, my, app the value is "my app"; with only the action given, the
            // copied range is empty and the value is the empty string.
            String value = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            // Only update may go without a value, so "run" typed alone in the shell raises this
            // CliException instead of building a request.
            if (value.isEmpty() && !"update".equals(args[0])) {
                throw new CliException("the action '" + args[0] + "' needs a value.");
            }
            request.setAction(args[0]);
            request.setStatement(value);
            // The same text is stored as both statement and input, so either field carries the
            // value onward.
            request.setInput(value);
        } else {
            // Args are joined with single spaces, so console.log(1, +, 2) split into three args
            // comes back as one statement.
            request.setStatement(String.join(" ", args));
        }
        return request;
    }

    /**
     * Runs the request and prints the value the script gave "response"; a null request runs the shell.
     * @param request the request built by buildRequest
     */
    public void execute(ScriptRequest request) throws Exception {
        if (Objects.isNull(request)) {
            shell();
            return;
        }

        Object response = ScriptService.run(request);
        // Nothing is printed when the response is Rhino's NOT_FOUND marker or the empty string;
        // running "var x = 1" therefore prints no line.
        if (response != Scriptable.NOT_FOUND && !"".equals(response)) {
            // A Context is entered only around the conversion and always exited in finally, so
            // entries and exits stay paired; "response = 6*7" prints 42.
            Context.enter();
            try {
                System.out.println(Context.toString(response));
            } finally {
                Context.exit();
            }
        }
    }

    /**
     * Runs one line at a time until "exit"; an error is printed and the next line is read.
     */
    private void shell() throws Exception {
        isInteractive = true;
        new ValtenixScan().run(new ValtenixScan.Listener() {
            @Override
            public boolean read(String line) {
                if ("exit".equals(line)) return false;
                try {
                    // The split keeps at most two parts: "System.setVar('a', 'kept')" becomes
                    // "System.setVar('a'," and "'kept')", which buildRequest joins back with one
                    // space.
                    execute(buildRequest(line.split(" ", 2)));
                } catch (Exception e) {
                    // Catching here keeps the loop going; an exception with a null message prints
                    // the generic text from ValtenixError.
                    System.out.println("error: " + ValtenixError.get(e.getMessage()));
                }
                return true;
            }
        });
    }
}
