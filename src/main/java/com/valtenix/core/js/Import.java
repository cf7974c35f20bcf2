package com.valtenix.core.js;

import com.valtenix.core.system.WriteFile;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * This class is executed by the script to locate some helper inside the project.
 */
public class Import {

    /**
     * Rhino context and scope used to evaluate the imported scripts.
     */
    private Context ctx;
    private Scriptable scope;
    /**
     * One set per loader: each exact path string is evaluated at most once per instance for lib,
     * rel and abs. "a.js" and "./a.js" count as different.
     */
    private Set<String> libSet;
    private Set<String> relSet, absSet;

    /**
     * Build an importer bound to the given rhino context and scope.
     * @param ctx 
     * @param scope
     */
    public Import(Context ctx, Scriptable scope) {
        this.ctx = ctx;
        this.scope = scope;
        this.libSet = new HashSet<>();
        this.relSet = new HashSet<>();
        this.absSet = new HashSet<>();
    }

    /**
     * This method return the root of the script and it is really important for the rel method.
     * @return the script root directory
     */
    private String getRoot() {
        // If valtenix.json is in the working directory, rel paths resolve under its script folder;
        // otherwise under the working directory itself.
        String root = System.getProperty("user.dir");

        // adding directories to the path
        File file = new File(root + File.separator + "valtenix.json");

        // check if it exists
        if (file.exists()) {
            // use the script subdirectory of the project
            root = root + File.separator + "script";
        }

        return root;
    }

    /**
     * The way to load external library inside library directory of the app.
     * @param path
     * @throws IOException
     */
    public void lib(String path) throws IOException {
        // this path is to load libs from lib directory
        // no duplication.
        if (libSet.contains(path)) {
            return;
        }

        // adding
        libSet.add(path);
        
        // The path is already recorded, so if home is unset or the read fails, a later call with
        // it returns early.
        WriteFile wf = new WriteFile();

        String home = getHome();
        if (Objects.isNull(home)) {
            System.out.println("To use 'io.lib' you need set the VALTENIX_HOME variable.");

        } else {
            // Evaluated in the shared scope, so top-level definitions become globals for the
            // calling script.
            this.ctx.evaluateString(this.scope, wf.read( home+File.separator+"lib"+File.separator+"js"+File.separator+path ), "runningScript", 1, null);
        }

    }

    /**
     * Function specialist to identify the home of the project.
     * This is important to select the lib, ext and other directories.
     * @return the VALTENIX_HOME value
     */
    private String getHome() { 
        return System.getenv("VALTENIX_HOME"); 
    }

    /**
     * Relative path to search the file.
     * @param path
     * @throws IOException
     */
    public void rel(String path) throws IOException {
        // this path is to load libs relative to the valtenix
        // no duplication.
        if (relSet.contains(path)) {
            return;
        }
        // Recorded before reading, as in lib.
        relSet.add(path);
        
        WriteFile wf = new WriteFile();

        this.ctx.evaluateString(this.scope, wf.read( getRoot()+File.separator+path ), "runningScript", 1, null);
    }

    /**
     * Absolute path to search
     * @param path
     * @throws IOException
     */
    public void abs(String path) throws IOException {
        // this path is to load libs absolute to sistem path
        // no duplication.
        if (absSet.contains(path)) {
            return;
        }
        
        absSet.add(path);
        
        WriteFile wf = new WriteFile();

        // The path is used exactly as given.
        this.ctx.evaluateString(this.scope, wf.read( path ), "runningScript", 1, null);
    }
}
