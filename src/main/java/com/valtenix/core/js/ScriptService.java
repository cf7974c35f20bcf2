/*
 * Runs one request against a project described by valtenix.json: some actions only edit or reread
 * that file, while the rest evaluate JavaScript in Rhino. run dispatches on the request action.
 * The handler methods load the Project into a shared static field, pick the project's extension
 * code, and may rewrite the request for a later step to use; for instance, "file" becomes "input".
 * For evaluation, a fresh context and scope get CommonJS require, a prefix of engine and extension
 * code, and Java helper objects before the statement runs.
 */
package com.valtenix.core.js;

import com.valtenix.Cli;
import com.valtenix.core.error.ValtenixError;
import com.valtenix.core.error.ScriptException;
import com.valtenix.core.model.Project;
import com.valtenix.core.model.Script;
import com.valtenix.core.model.ScriptRequest;
import com.valtenix.core.system.WriteFile;
import com.valtenix.core.util.ValtenixProjectUtil;
import com.valtenix.core.util.ValtenixScriptUtil;
import com.valtenix.ext.components.AKFile;
import com.valtenix.ext.components.Cmd;
import com.valtenix.ext.components.Console;
import com.valtenix.ext.service.ScannService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.provider.UrlModuleSourceProvider;

public class ScriptService {

	/**
	 * The script returns its result by assigning this global, and run reads it back after
	 * evaluation.
	 */
	private static final String RESPONSE_VARIABLE = "response";
	/**
	 * Source name Rhino reports in error messages for the evaluated text.
	 */
	private static final String SOURCE_NAME = "runningScript";
	/**
	 * Shared across calls: the add and file handlers reuse a loaded project, but run rereads it
	 * whenever valtenix.json exists.
	 */
	private static Project project = null;
	private static String allExtensions;
	/**
	 * Project-specific extension code from EngineJS.getExt(path); it stays empty when no project
	 * was read, and it is appended last to the script prefix.
	 */
	private static String extEngine = "";

	public static Object run(ScriptRequest request) {
		// Both are reset on each call so extension code from an earlier project is not carried
		// into this one.
		allExtensions = "";
		extEngine = "";
		if (ValtenixProjectUtil.existValtenixJsonFile()) {
			if (handlerValtenixJsonFile(request)) {
				return "";
			}

		}

		// Reached with "update" only when valtenix.json is missing, since otherwise the handler
		// above already returned; nothing is done.
		if ("update".equals(request.getAction())) {
			return "";
		}

		// There is no return here: the handler changes the action to "input", so the request falls
		// through to evaluation, where the file at the built path is read as the statement.
		if ("file".equals(request.getAction())) {
			try {
				handlerFileStatement(request);
			} catch (IOException e) {
				throw new ScriptException(ValtenixError.get(e.getMessage()));
			}
		}

		// This also falls through: a statement equal to a script key is replaced by that script's
		// value, which is then evaluated as JavaScript.
		if ("run".equals(request.getAction())) {
			handlerRunStatement(request);
		}

		if ("create".equals(request.getAction())) {
			ValtenixProjectUtil.createProject(request.getStatement());
			return "";
		}

		if ("add".equals(request.getAction())) {
			handlerAddScript(request);
			return "";
		}

		// Enters a Rhino context bound to this thread; every path from here reaches Context.exit
		// in the finally block.
		Context ctx = createContext();

		try {
			// ImporterTopLevel adds importPackage and importClass to the standard globals.
			Scriptable scope = new ImporterTopLevel(ctx);
			createCommonJS(ctx, scope);

			if ("input".equals(request.getAction())) {
				// For "file" requests the input is the path built by handlerFileStatement; the
				// whole file text replaces the statement.
				request.setStatement(new WriteFile().read(request.getInput()));
			}

			// This must run before putJavaObjects, because ValtenixContext captures allExtensions.
			allExtensions = createExtensions(extEngine, scope);
			putJavaObjects(scope, ctx);
			ctx.evaluateString(scope, allExtensions + request.getStatement(),
					SOURCE_NAME, 1, null);
			// If the script never assigned response, Rhino returns Scriptable.NOT_FOUND rather
			// than null.
			return scope.get(RESPONSE_VARIABLE, scope);

		} catch (Exception e) {
			// When Cli.isInteractive is set, the error is returned as a string; otherwise it is
			// thrown as a ScriptException.
			if (Cli.isInteractive) {
				return "error: "
						+ ValtenixError.get(e.getMessage());
			} else {
				throw new ScriptException(ValtenixError.get(e.getMessage()));
			}

		} finally {
			Context.exit();
		}
	}

	/**
	 * Appends the script to the project and saves valtenix.json. A project loaded earlier is reused
	 * rather than reread.
	 */
	private static void handlerAddScript(ScriptRequest request) {

		if (!ValtenixProjectUtil.existValtenixJsonFile()) {
			throw new ScriptException("valtenix.json file is missing.");
		}

		if (Objects.isNull(project)) {
			String content = ValtenixProjectUtil.readValtenixJsonContent();
			project = ValtenixProjectUtil.project2Object(content);
		}

		// The statement holds the script entry as JSON; getScripts creates the list if the project
		// had none.
		project.getScripts().add(JsonService.scriptFromJson(request.getStatement()));
		ValtenixProjectUtil.saveProject(project);

	}

	/**
	 * Turns the input into a file path and switches the action to "input": the script directory,
	 * a separator, then the value of the matching script key or else the input itself.
	 */
	private static void handlerFileStatement(ScriptRequest request)
			throws IOException {

		if (!ValtenixProjectUtil.existValtenixJsonFile()) {
			throw new ScriptException("valtenix.json file is missing.");
		}

		if (Objects.isNull(project)) {
			String content = ValtenixProjectUtil.readValtenixJsonContent();
			project = ValtenixProjectUtil.project2Object(content);
		}

		extEngine = EngineJS.getExt(project.getPath());
		if (Objects.nonNull(project.getScripts())) {

			Script script = project
					.getScripts()
					.stream()
					.filter(sc -> sc.getKey().equals(request.getInput()))
					.findFirst().orElse(null);

			if (Objects.nonNull(script)) {
				String path = script.getValue();
				// Example: path "/home/p/", script "js" and value "build.js" give
				// "/home/p/js/build.js" on Unix. Path and script are joined with no separator, so
				// path supplies any separator needed.
				path = project.getPath() + project.getScript() + File.separator + path;
				request.setAction("input");
				request.setInput(path);
			} else {
				// No script key matched, so the input itself is taken as a file name in the script
				// directory.
				String path = project.getPath() + project.getScript() + File.separator + request.getInput();
				request.setAction("input");
				request.setInput(path);
			}
		} else {
			String path = project.getPath() + project.getScript() + File.separator + request.getInput();
			request.setAction("input");
			request.setInput(path);
		}
	}

	/**
	 * Always rereads valtenix.json. Returns true only for "update", after saving, so run stops there.
	 * Any failure becomes a ScriptException.
	 */
	private static boolean handlerValtenixJsonFile(ScriptRequest request) {
		try {
			String content = ValtenixProjectUtil.readValtenixJsonContent();
			project = ValtenixProjectUtil.project2Object(content);

			if ("update".equals(request.getAction())) {
				ValtenixProjectUtil.saveProject(project);
				return true;
			}
			// Runs only for actions other than "update"; extension code is taken from the
			// project's path.
			extEngine = EngineJS.getExt(project.getPath());
		} catch (Exception e) {
			throw new ScriptException(ValtenixError.get(e.getMessage()));
		}
		return false;
	}

	/**
	 * Rereads valtenix.json and, if a script's key equals the statement, swaps in that script's
	 * value; other statements are left as typed. Only IOException is caught here, and it is
	 * reported as a missing valtenix.json.
	 */
	private static void handlerRunStatement(ScriptRequest request) {
		try {
			String content = ValtenixProjectUtil.readValtenixJsonContent();
			project = ValtenixProjectUtil.project2Object(content);
			if (Objects.nonNull(project)) {
				extEngine = EngineJS.getExt(project.getPath());
			}

			project = ValtenixProjectUtil.project2Object(content);
			if (Objects.nonNull(project.getScripts())) {

				Optional<Script> script = project
						.getScripts()
						.stream()
						.filter(sc -> sc.getKey().equals(
								request.getStatement())).findFirst();

				if (script.isPresent()) {
					request.setStatement(script.get().getValue());
				}
			}

		} catch (IOException e) {
			throw new ScriptException("check if exist a file called valtenix.json at 'user.dir'");
		}
	}

	/**
	 * Builds the text placed before every evaluated statement, in this order: engine code bundled
	 * in the jar, code generated from annotated entities, general extensions, then the project's
	 * extensions.
	 */
	private static String createExtensions(String extEngine, Scriptable scope)
			throws IOException {

		return EngineJS.getEngineJSFromJar()
				+ ValtenixScriptUtil.createEntitiesByAnnotations(scope)
				+ EngineJS.getExt() + extEngine;
	}

	/**
	 * require() searches user.dir first, then VALTENIX_HOME/lib/js when that variable is set. Loaded
	 * modules are held in a soft cache.
	 */
	private static void createCommonJS(Context ctx, Scriptable scope) {
		String valtenixHome = System.getenv("VALTENIX_HOME");
		List<URI> uris = null;

		if (Objects.nonNull(valtenixHome)) {
			uris = Arrays.asList(
					new File(System.getProperty("user.dir")).toURI(),
					new File(valtenixHome + File.separator + "lib"
							+ File.separator + "js").toURI());
		} else {
			uris = Arrays.asList(new File(System.getProperty("user.dir"))
					.toURI());
		}

		new RequireBuilder().setModuleScriptProvider(
				new SoftCachingModuleScriptProvider(
						new UrlModuleSourceProvider(uris, null)))
				.createRequire(ctx, scope).install(scope);
	}

	/**
	 * Optimization level 9 has Rhino compile scripts to bytecode, and ES6 enables newer syntax.
	 * With Java primitive wrapping off, Java strings, numbers and booleans reach scripts as
	 * JavaScript primitives.
	 */
	private static Context createContext() {
		Context ctx = Context.enter();
		ctx.setOptimizationLevel(9);
		ctx.setLanguageVersion(Context.VERSION_ES6);
		ctx.getWrapFactory().setJavaPrimitiveWrap(false);
		return ctx;
	}

	/**
	 * When installed as a context's class shutter, lets scripts see java.util.HashMap and no other
	 * Java class.
	 */
	public static class SandboxClassShutter implements ClassShutter {

		@Override
		public boolean visibleToScripts(String fullClassName) {
			return fullClassName.equals(HashMap.class.getName());
		}

	}

	/**
	 * Exposes Java helpers as the JavaScript globals Project, io, System, Context, console, Cmds,
	 * Files and read. Most are new instances on each call, while System wraps the shared
	 * Cli.system.
	 */
	private static void putJavaObjects(Scriptable scope, Context ctx) {
		Object projectWrapper = Context.javaToJS(
				project != null ? project : new Project(), scope);
		ScriptableObject.putProperty(scope, "Project", projectWrapper);

		Import importHelper = new Import(ctx, scope);
		Object importWrapper = Context.javaToJS(importHelper, scope);
		ScriptableObject.putProperty(scope, "io", importWrapper);

		Object systemWrapper = Context.javaToJS(Cli.system, scope);
		ScriptableObject.putProperty(scope, "System", systemWrapper);

		ValtenixContext context = new ValtenixContext(ctx, scope, allExtensions);
		Object contextWrapper = Context.javaToJS(context, scope);
		ScriptableObject.putProperty(scope, "Context", contextWrapper);

		Console console = new Console();
		Object consoleWrapper = Context.javaToJS(console, scope);
		ScriptableObject.putProperty(scope, "console", consoleWrapper);

		Cmd cmd = new Cmd();
		Object cmdWrapper = Context.javaToJS(cmd, scope);
		ScriptableObject.putProperty(scope, "Cmds", cmdWrapper);

		AKFile files = new AKFile();
		Object filesWrapper = Context.javaToJS(files, scope);
		ScriptableObject.putProperty(scope, "Files", filesWrapper);


		ScannService read = new ScannService();
		Object readWrapper = Context.javaToJS(read, scope);
		ScriptableObject.putProperty(scope, "read", readWrapper);

	}
}
