package com.valtenix.core.js;

import com.valtenix.core.model.Project;
import com.valtenix.core.model.Script;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This is a simple way to deserealize a content to a java object.
 */
public class JsonService {

    /**
     * This method is responsible to return a java object inside Valtenix to use inside the app.
     * @param content
     * @return the parsed script entry
     */
    public static Script scriptFromJson(String content) {
        // Each call enters a context and builds a fresh standard scope; nothing carries over
        // between calls.
        Context ctx = Context.enter();
        try {
            // Any level from 0 up compiles scripts to Java bytecode instead of interpreting them.
            ctx.setOptimizationLevel(9);
            ctx.setLanguageVersion(Context.VERSION_1_8);
            // Strings and numbers returned from Java methods become JS primitives, so JSON.stringify
            // serialises them as plain values.
            ctx.getWrapFactory().setJavaPrimitiveWrap(false);
            Scriptable scope = ctx.initStandardObjects();

            // the final string to run in rhino
            String script = "";

            Object wrapped = Context.javaToJS(content, scope);
            ScriptableObject.putProperty(scope, "content", wrapped);

            Script pr = new Script();
            Object p = Context.javaToJS(pr, scope);
            ScriptableObject.putProperty(scope, "sc", p);

            // The reviver returns null and the result is discarded. Malformed content still throws
            // here, before any setter runs.
            NativeJSON.parse(ctx, scope, content,
                new Callable() {
                    @Override
                    public Object call(Context cx, Scriptable scope,
                                        Scriptable thisObj, Object[] args) {
                        return null;
                    }
                }
            );

            // building the final string
            script = "var pJson = JSON.parse(content.toString());"+
                        "sc.setKey(pJson.key);"+
                        "sc.setValue(pJson.value);";

            // Setters run through Rhino on the wrapped object, so pr is filled in place.
            ctx.evaluateString(scope, script, "jsonConvert", 1, null);

            return pr;
        } finally {
            Context.exit();
        }
    }

    /**
     * Build a java object from a json content, only Project is supported.
     * @param content
     * @param clazz
     * @return the object, or null when the class is not supported
     */
    public static Object fromJson(String content, Class clazz) {
        Context ctx = Context.enter();
        try {
            ctx.setOptimizationLevel(9);
            ctx.setLanguageVersion(Context.VERSION_1_8);
            ctx.getWrapFactory().setJavaPrimitiveWrap(false);
            Scriptable scope = ctx.initStandardObjects();

            // the final string to run in rhino
            String script = "";

            // select the class to do the checker
            if (clazz.getName().equals("com.valtenix.core.model.Project")) {
                Object wrapped = Context.javaToJS(content, scope);
                ScriptableObject.putProperty(scope, "content", wrapped);

                Project pr = new Project();
                Object p = Context.javaToJS(pr, scope);
                ScriptableObject.putProperty(scope, "project", p);

                // building the final string
                script = "var pJson = JSON.parse(content.toString());"+
                            "project.setName(pJson.name);"+
                            "project.setPath(pJson.path);"+
                            "project.setLog(pJson.log);"+
                            "project.setScript(pJson.script);"+
                            "project.setExt(pJson.ext);"+
                            "for (var i = 0; pJson.scripts && i < pJson.scripts.length; i++){"+
                                "   var script = new com.valtenix.core.model.Script();"+
                                "   script.key = pJson.scripts[i].key;"+
                                "   script.value = pJson.scripts[i].value;"+
                                "   project.getScripts().add(script);"+
                            "}";

                // A missing pJson.scripts adds no script. getScripts() must return a mutable list,
                // since each entry is added to it as a new Script.
                ctx.evaluateString(scope, script, "jsonConvert", 1, null);

                return pr;
            }

            return null;
        } finally {
            Context.exit();
        }
    }

    /**
     * Special method to return a json for the valtenix.json file.
     * @param obj
     * @return the formatted json
     */
    public static String toJson(Object obj) {
        Context ctx = Context.enter();
        try {
            ctx.setOptimizationLevel(9);
            ctx.setLanguageVersion(Context.VERSION_1_8);
            ctx.getWrapFactory().setJavaPrimitiveWrap(false);
            Scriptable scope = ctx.initStandardObjects();

            // the final string to run in rhino
            String script = "";

            // Only Project is handled; for other objects the script stays empty and defines no result.
            if (obj instanceof Project) {
                Project project = (Project)obj;
                Object wrapped = Context.javaToJS(project, scope);
                ScriptableObject.putProperty(scope, "project", wrapped);

                // building the final string
                script = "var pJson = {};"+
                            "pJson.name = project.getName();"+
                            "pJson.path = project.getPath();"+
                            "pJson.log = project.getLog();"+
                            "pJson.script = project.getScript();"+
                            "pJson.ext = project.getExt();"+
                            "pJson.scripts = [];"+
                            "for (var i = 0; i < project.getScripts().size(); i++){"+
                                "   var script = project.getScripts().get(i);"+
                                "   var jScript = {};"+
                                "   jScript.key = script.getKey();"+
                                "   jScript.value = script.getValue();"+
                                "   pJson.scripts.push(jScript);"+
                            "}"+
                            "var result = JSON.stringify(pJson, null, 2)";
            }

            // Stringify with indent 2 gives two-space pretty output, for example {\n  "name": "x",
            // ...}.
            ctx.evaluateString(scope, script, "jsonConvert", 1, null);
        
            // The top-level var becomes a property of scope, which is how it is read back.
            return (String)scope.get("result", scope);
        } finally {
            Context.exit();
        }
    }
}
