/*
 * Integration tests for the script globals and classes. Each test runs a script in the jar and
 * compares the printed text; some feed standard input or set VALTENIX_HOME. Tests whose script
 * keeps running start the jar with Valtenix.start and destroy it afterwards.
 */
package com.valtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script globals and classes, each used by a script that the jar runs.
 */
class ScriptsIT {

    @TempDir
    Path dir;

    @Test
    void addThenRunByKey() throws Exception {
        Valtenix.project(dir);
        // add takes a JSON object with key and value.
        Valtenix.run(dir, "add", "{\"key\":\"hi\",\"value\":\"console.log('hi')\"}");
        assertEquals("hi\n", Valtenix.run(dir, "run", "hi"));

        // valtenix.json is rewritten with no scripts list, and add must still store the key.
        Files.writeString(dir.resolve("valtenix.json"), "{\"name\": \"bare\", \"path\": \"" + dir + "\"}");
        Valtenix.run(dir, "add", "{\"key\":\"hi\",\"value\":\"console.log('bare')\"}");
        assertEquals("bare\n", Valtenix.run(dir, "run", "hi"));
    }

    @Test
    void fileByName() throws Exception {
        Valtenix.project(dir);
        // file also accepts a file name inside script/ in place of a key.
        Files.writeString(dir.resolve("script/other.js"), "console.log('other')");
        assertEquals("other\n", Valtenix.run(dir, "file", "other.js"));
    }

    @Test
    void consolePrintsAsJavaScriptWrites() throws Exception {
        // Numbers print as JavaScript writes them: 3 rather than 3.0, and 'a' + 1 gives a1.
        assertEquals("3\n0.5\na1\n", Valtenix.run(dir, "console.log(1+2); console.log(0.5); console.log('a' + 1)"));
    }

    @Test
    void loadingOtherScripts() throws Exception {
        Path home = dir.resolve("home");
        Files.createDirectories(home.resolve("lib/js"));
        Files.writeString(home.resolve("lib/js/l.js"), "console.log('lib loaded'); var fromLib = 'lib';");
        Files.writeString(home.resolve("lib/js/n.js"), "exports.name = 'home module';");
        Path project = Valtenix.project(Files.createDirectory(dir.resolve("p")));
        Files.writeString(project.resolve("script/r.js"), "var fromRel = 'rel';");
        Files.writeString(project.resolve("m.js"), "exports.name = 'module';");
        Path abs = Files.writeString(dir.resolve("a.js"), "var fromAbs = 'abs';");
        // VALTENIX_HOME points at home, so io.lib reads home/lib/js; loading l.js twice prints
        // "lib loaded" once. io.rel reads from the project's script folder and io.abs from an
        // absolute path. require('m') finds m.js in the project root, and require('n') finds n.js
        // under home/lib/js.
        String code = "io.lib('l.js'); io.lib('l.js'); io.rel('r.js'); io.abs('" + abs + "');"
                + "console.log([fromLib, fromRel, fromAbs, require('m').name, require('n').name].join())";
        assertEquals("lib loaded\nlib,rel,abs,module,home module\n", Valtenix.runWith(project, home, "", code));

        Files.writeString(dir.resolve("r.js"), "var fromRel = 'no project';");
        // With no project, io.rel resolves against the working folder.
        assertEquals("no project\n", Valtenix.run(dir, "io.rel('r.js'); console.log(fromRel)"));
    }

    @Test
    void debugShellRunsInTheScriptScope() throws Exception {
        Files.writeString(dir.resolve("d.js"), "var a = 1;"
                + "new com.valtenix.core.tool.Debug(Context).debug();"
                + "console.log('after ' + b + ' ' + Context.var('c'));"
                + "new com.valtenix.core.tool.Debug(Context).debug();");
        // The first debug call computes b as 11 and prints it. add of c = 5 followed by run prints
        // 5, while add of c = 7 followed by clean leaves c at 5. foo( prints an error without
        // ending the call, and stop returns to the script. The last line feeds the second debug
        // call.
        String lines = "run:var b = a + 10\nrun:console.log(b)\nadd:var c = 5;\nrun:console.log(c)\n"
                + "add:var c = 7;\nclean:\nrun:console.log(c)\nrun:foo(\nstop:\nrun:console.log('second')\n";
        String out = Valtenix.runWith(dir, null, lines, "input", "d.js");
        String[] printed = out.split("\n");
        assertEquals("11", printed[0]);
        assertEquals("5", printed[1]);
        assertEquals("5", printed[2]);
        assertTrue(printed[3].startsWith("error: "), out);
        // The script sees b and Context.var('c') as set during debugging: "after 11 5".
        assertEquals("after 11 5", printed[4]);
        assertEquals("second", printed[5]);
        assertEquals(6, printed.length, out);
    }

    @Test
    void filesWriteReadAndCount() throws Exception {
        String code = "var f = 'f.txt'; Files.write(f, 'a\\n'); Files.write(f, 'b\\n');"
                + "console.log(Files.line(f, 2) + ' ' + Files.line(f, 0) + ' ' + Files.count(f));"
                + "Files.path(f).content('c\\n').write().exec();"
                + "var fds = new java.io.File('/proc/self/fd'), open = fds.list().length;"
                + "for (var i = 0; i < 50; i++) { Files.read(f); Files.count(f); } console.log(fds.list().length - open);"
                + "response = new com.valtenix.ext.components.AKFile().path(f).read().exec();";
        // The final read returns the whole text "a\nb\nc\n", and println adds the last newline.
        assertEquals("b a 2\n0\na\nb\nc\n\n", Valtenix.run(dir, code));
        assertEquals("a\nb\nc\n", Files.readString(dir.resolve("f.txt")));
    }

    @Test
    void propertiesFromFile() throws Exception {
        Files.writeString(dir.resolve("p.properties"), "name=valtenix\n");
        // The flag is true with a relative name and false with an absolute path, and both must
        // read the same file.
        String code = "console.log(properties.from('p.properties', true).getProperty('name'));"
                + "console.log(properties.from('" + dir.resolve("p.properties") + "', false).getProperty('name'))";
        assertEquals("valtenix\nvaltenix\n", Valtenix.run(dir, code));
    }

    @Test
    void standardInputReaders() throws Exception {
        String tokens = "read.run(new com.valtenix.ext.service.ScannService.Listener({"
                + "read: function (v) { console.log('got ' + v); return true; }}))";
        // read.run splits input into whitespace-separated tokens, passes exit to the listener and
        // then stops, so "later" is never read.
        assertEquals("got one\ngot two\ngot exit\n", Valtenix.runWith(dir, null, "one two\nexit\nlater\n", tokens));

        String lines = "new com.valtenix.ext.components.ValtenixScan().run("
                + "new com.valtenix.ext.components.ValtenixScan.Listener({"
                + "read: function (v) { console.log('line ' + v); return true; }}))";
        // ValtenixScan hands over whole lines and also stops after passing exit.
        assertEquals("line a b\nline exit\n", Valtenix.runWith(dir, null, "a b\nexit\nlater\n", lines));

        // get prints its prompt on a line of its own and returns the next input line.
        assertEquals("first?\nlast?\nAnn Lee\n", Valtenix.runWith(dir, null, "Ann\nLee\n",
                "response = read.get('first?') + ' ' + read.get('last?')"));
        assertEquals("first?\nlast?\nAnn Lee\n", Valtenix.runWith(dir, null, "Ann\nLee\n",
                "response = new com.valtenix.ext.components.ValtenixScan().get('first?')"
                + " + ' ' + new com.valtenix.ext.components.ValtenixScan().get('last?')"));
        // With no args the shell runs; read.get inside a shell line takes the next stdin line,
        // "answer", from the same scanner, and exit then ends the shell.
        assertEquals("q?\nanswer\n", Valtenix.runWith(dir, null, "response = read.get('q?')\nanswer\nexit\n"));
    }

    @Test
    void systemVariablesAndExit() throws Exception {
        String code = "System.setVar('k', 'v'); console.log(System.var('k') + System.separator()"
                + " + System.isLinux() + System.isWindows() + System.isMac()); System.exit(); console.log('never')";
        Process process = Valtenix.start(dir, null, "", code);
        // The expected "/" and isLinux true tie this check to Linux.
        assertEquals("v/truefalsefalse\n", new String(process.getInputStream().readAllBytes()));
        // System.exit ends the jar with status 1, before "never" is printed.
        assertEquals(1, process.waitFor());
    }

    @Test
    void projectAddStoresAScript() throws Exception {
        Valtenix.project(dir);
        // A key stored by Project.add from inside a script must be runnable by a later run.
        Valtenix.run(dir, "Project.add('k', \"console.log('stored')\")");
        assertEquals("stored\n", Valtenix.run(dir, "run", "k"));
        // getName returns the name given at create.
        assertEquals("demo\n", Valtenix.run(dir, "console.log(Project.getName())"));
    }

    @Test
    void dateService() throws Exception {
        // 30/12/2026 plus 3 days is 02/01/2027, a Saturday, which dayOfWeek gives as 6, and one
        // day less is 01/01/2027. Without a pattern, yyyy-MM-dd text is parsed; isAfter takes
        // another DateService and isBefore a string.
        String code = "var d = new DateService().of('30/12/2026').pattern('dd/MM/yyyy').plusDays(3);"
                + "console.log(d.string() + ' ' + d.dayOfWeek() + ' ' + d.minusDays(1).string());"
                + "console.log(new DateService().of('2026-01-05').isBefore('2026-01-06') + ' '"
                + " + new DateService().of('2026-01-05').isAfter(new DateService().of('2026-01-04')));"
                + "response = new DateService().now().string()";
        // now().string() must equal LocalDate's text for today.
        assertEquals("02/01/2027 6 01/01/2027\ntrue true\n" + LocalDate.now() + "\n", Valtenix.run(dir, code));
    }

    @Test
    void taskWorksOnAnotherThread() throws Exception {
        String code = "var main = java.lang.Thread.currentThread();"
                + "new com.valtenix.core.system.Task().execute(new com.valtenix.core.system.Task.Listener({"
                + "work: function () { console.log('other thread ' + (java.lang.Thread.currentThread() != main)); }}))";
        // work must run on a thread other than the script's own.
        assertEquals("other thread true\n", Valtenix.run(dir, code));
    }

    @Test
    void watcherHearsCreateAndDelete() throws Exception {
        Path watched = Files.createDirectory(dir.resolve("w"));
        // "watching" is printed after the watcher starts and a 500 ms pause, so the file is
        // created only after that line is read; a deletion is reported with the action "delete".
        String code = "new com.valtenix.ext.components.WatcherFileService('" + watched + "').execute("
                + "new com.valtenix.ext.components.WatcherFileService.Listener({"
                + "create: function (e) { console.log(e.action + ' ' + e.file); },"
                + "del: function (e) { console.log(e.action + ' ' + e.file); },"
                + "modify: function (e) {}})); java.lang.Thread.sleep(500); console.log('watching')";
        Process process = Valtenix.start(dir, null, "", code);
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            assertEquals("watching", out.readLine());
            Files.writeString(watched.resolve("a.txt"), "x");
            assertEquals("create a.txt", out.readLine());
            Files.delete(watched.resolve("a.txt"));
            assertEquals("delete a.txt", out.readLine());
        } finally {
            // The jar keeps running while it watches, so it is destroyed here.
            process.destroy();
        }
    }

    @Test
    void endpointAnswersFromAScriptListener() throws Exception {
        int port;
        // Port 0 asks the OS for a free port, which is released before the jar binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(dir.resolve("http.properties"), "http.server.port=" + port + "\nhttp.server.pool=2\n");
        String code = "var server = new com.valtenix.ext.service.http.ValtenixHttpServer(properties.from('http.properties', true));"
                + "server.endpoint('/hello', new com.valtenix.ext.service.http.ValtenixHttpServer.Listener({"
                + "get: function (q) { return 'get ' + q; }, post: function (b) { return 'post ' + b; },"
                + "put: function (b) { return 'put ' + b; }})); server.run(); console.log('started')";
        Process process = Valtenix.start(dir, null, "", code);
        try {
            // "started" is printed after server.run returns, so requests are sent only after that
            // line is read.
            assertEquals("started", new BufferedReader(new InputStreamReader(process.getInputStream())).readLine());
            String uri = "http://127.0.0.1:" + port + "/hello";
            HttpURLConnection get = (HttpURLConnection) new URL(uri + "?a=1").openConnection();
            assertEquals(200, get.getResponseCode());
            assertEquals("get a=1", new String(get.getInputStream().readAllBytes()));
            HttpURLConnection post = (HttpURLConnection) new URL(uri).openConnection();
            // setDoOutput with no method set makes HttpURLConnection send a POST.
            post.setDoOutput(true);
            try (OutputStream body = post.getOutputStream()) {
                body.write("x=2".getBytes());
            }
            assertEquals("post x=2", new String(post.getInputStream().readAllBytes()));
        } finally {
            process.destroy();
        }
    }
}
