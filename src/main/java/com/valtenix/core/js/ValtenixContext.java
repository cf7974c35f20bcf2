package com.valtenix.core.js;

import com.valtenix.core.error.ValtenixError;
import com.valtenix.core.error.ScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * This class is responsible to run the rhino scripting.
 * The scripting logic is injected with the shell.
 */
public class ValtenixContext {

    // rhino variable part
    private final Context ctx;
    private final Scriptable scope;
    private String allExtensions;
    
    // add, I do this to keep the last rhino statement.
    private String add = "";
    private boolean usingExtension = false;

    /**
     * Constructor is necessary to build the scope inside the valtenix shell.
     * @param ctx
     * @param scope
     * @param allExtensions
     */
    public ValtenixContext(Context ctx, Scriptable scope, String allExtensions) {
        this.ctx = ctx;
        this.scope = scope;
        this.allExtensions = allExtensions;
    }

    /**
     * Append content to be prepended to the next executed statement.
     * @param add
     */
    public void add(String add) {
        try {
            // Calls accumulate, so add("a") then add("b") leaves "ab" waiting.
            this.add += add;

        } catch (Exception e) { throw new ScriptException(e.getMessage()); }
    }

    /**
     * Reset the lib variable, this function is very important because it is a responsible
     * to delete the helpers functions in a Shell request, after the run, delete all.
     */
    public void clean() {
        try {
            this.add = "";

        } catch (Exception e) { throw new ScriptException(e.getMessage()); }
    }

    /**
     * Access the scope to get some js variable.
     * @param name
     * @return the variable value
     */
    public Object var(String name) { return this.scope.get(name, scope); }

    /**
     * Run js content, this function is used inside shell while the user is typing.
     * @param script
     */
    public void exec(String script) {
        try {
            // The loaded scripts must define this function in the scope, or the cast or call fails
            // into the catch.
            Function func = (Function) this.scope.get("valtenixContextRunDebugStatement", scope);
            script = this.add+script;
            func.call(ctx, scope, scope, new Object [] {script});
            // Cleared only after a successful call; on failure the prefix stays and is prepended
            // again next time.
            this.add = "";

        } catch (Exception e) {
            // Printed, not rethrown, so the shell keeps reading input.
            System.out.println("error: "+ValtenixError.get("scripting error, maybe some keyword doesn't exist or other syntax error."));
        }
    }
}
