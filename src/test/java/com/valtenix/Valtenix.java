/*
 * Starts target/valtenix.jar with the java that runs the tests, so the jar must be packaged before
 * these tests run. start writes all of stdin and closes it, so a jar reading past the given lines
 * sees end of input. runWith collects the merged output, and project creates a project named demo.
 */
package com.valtenix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the packaged jar as a user does: java -jar target/valtenix.jar ARGS, in a given folder.
 */
final class Valtenix {

    /**
     * Resolved against the test's working folder when the class loads.
     */
    static final Path JAR = Paths.get("target", "valtenix.jar").toAbsolutePath();

    private Valtenix() {
    }

    /**
     * Starts the jar in dir with the given VALTENIX_HOME (or none) and standard input; it is ended
     * after a minute, so a test that waits for its output fails instead of hanging.
     */
    static Process start(Path dir, Path home, String stdin, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar", JAR.toString()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so error messages show up in the captured
        // text in the order they were written.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Any VALTENIX_HOME inherited from the test's environment is removed, so only the home
        // passed in applies.
        builder.environment().remove("VALTENIX_HOME");
        if (home != null) builder.environment().put("VALTENIX_HOME", home.toString());
        Process process = builder.start();
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(process::destroyForcibly);
        // Closing the stream sends end of input to the jar.
        try (OutputStream in = process.getOutputStream()) {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        return process;
    }

    /**
     * Runs the jar to its end and returns all it printed.
     */
    static String runWith(Path dir, Path home, String stdin, String... args) throws Exception {
        Process process = start(dir, home, stdin, args);
        // Output is read to its end before waitFor, so the jar never stalls on a full output pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    static String run(Path dir, String... args) throws Exception {
        return runWith(dir, null, "", args);
    }

    /**
     * A new project named demo in dir.
     */
    static Path project(Path dir) throws Exception {
        run(dir, "create", "demo");
        return dir;
    }
}
