/*
 * Integration tests that run the packaged jar through Valtenix.run in a fresh temporary folder and
 * compare everything it prints, where each println ends in a newline.
 */
package com.valtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line: each action, the inline statement and the shell, run through the jar.
 */
class CliIT {

    @TempDir
    Path dir;

    @Test
    void createLaysOutTheProject() throws Exception {
        Valtenix.run(dir, "create", "demo");
        assertTrue(Files.isDirectory(dir.resolve("ext")));
        assertTrue(Files.isDirectory(dir.resolve("log")));
        assertTrue(Files.isRegularFile(dir.resolve("script/example.js")));
        String json = Files.readString(dir.resolve("valtenix.json"));
        // These checks match text fragments with the writer's spacing, so a change in JSON
        // formatting breaks them; json is passed as the failure message.
        assertTrue(json.contains("\"name\": \"demo\""), json);
        assertTrue(json.contains("\"key\": \"version\"") && json.contains("\"key\": \"example\""), json);
    }

    @Test
    void runByKeyAndInlineCode() throws Exception {
        Valtenix.project(dir);
        // project.version must be handed to the test JVM as a system property, and the version
        // script of a new project must print that value.
        assertEquals(System.getProperty("project.version") + "\n", Valtenix.run(dir, "run", "version"));
        // A run value that is not a key is evaluated as code, and 6*7 prints as 42 with no decimal
        // part.
        assertEquals("42\n", Valtenix.run(dir, "run", "response = 6*7"));
        // A script that only declares a variable leaves response unset, so nothing is printed.
        assertEquals("", Valtenix.run(dir, "run", "var x = 1"));
    }

    @Test
    void fileByKey() throws Exception {
        Valtenix.project(dir);
        assertEquals("hello world example!\n", Valtenix.run(dir, "file", "example"));
    }

    @Test
    void inputRunsAnyFileWithoutProject() throws Exception {
        Files.writeString(dir.resolve("a.js"), "response = 'from ' + 'file';");
        // input takes a path relative to the working folder and needs no valtenix.json.
        assertEquals("from file\n", Valtenix.run(dir, "input", "a.js"));
    }

    @Test
    void updateRecordsTheNewFolder() throws Exception {
        Path old = Files.createDirectory(dir.resolve("old"));
        Valtenix.project(old);
        Path moved = Files.move(old, dir.resolve("moved"));
        // update runs with no value, the one action allowed to; afterwards the recorded path must
        // be the moved folder and file example must work from there.
        Valtenix.run(moved, "update");
        assertTrue(Files.readString(moved.resolve("valtenix.json")).contains("\"path\": \"" + moved + "\""));
        assertEquals("hello world example!\n", Valtenix.run(moved, "file", "example"));
    }

    @Test
    void statementNeedsNoProject() throws Exception {
        assertEquals("3\n", Valtenix.run(dir, "console.log(1+2)"));
        // Three args are joined with spaces into console.log(1 + 2).
        assertEquals("3\n", Valtenix.run(dir, "console.log(1", "+", "2)"));
    }

    @Test
    void shellGoesOnAfterAnError() throws Exception {
        // Stdin holds a good statement, a syntax error, an action without a value, a variable set
        // on one line and read on the next, and then exit. The line after exit must never run,
        // which leaves four output lines.
        String out = Valtenix.runWith(dir, null, "console.log(2*3)\nfoo(\nrun\nSystem.setVar('a', 'kept')\nconsole.log(System.var('a'))\nexit\nconsole.log(9)\n");
        String[] lines = out.split("\n");
        assertEquals("6", lines[0]);
        assertTrue(lines[1].startsWith("error: "), out);
        assertEquals("error: the action 'run' needs a value.", lines[2]);
        assertEquals("kept", lines[3]);
        assertEquals(4, lines.length, out);
    }

    @Test
    void extensionsComeBeforeTheScript() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home/ext"));
        Files.writeString(home.resolve("engine.js"), "function first() { return 'e'; }");
        Files.writeString(home.resolve("more.js"), "function second() { return first() + 'h'; }");
        Path project = Valtenix.project(Files.createDirectory(dir.resolve("p")));
        Files.writeString(project.resolve("ext/own.js"), "function third() { return second() + 'p'; }");
        // Scripts in home/ext and in the project's ext folder must all be loaded before the
        // statement runs; third calls second, which calls first, giving "ehp".
        assertEquals("ehp\n", Valtenix.runWith(project, home.getParent(), "", "console.log(third())"));
    }

    @Test
    void actionWithoutValueIsRefused() throws Exception {
        // The CliException message is expected in the output; runWith merges standard error into
        // it.
        assertEquals("the action 'file' needs a value.\n", Valtenix.run(dir, "file"));
    }
}
