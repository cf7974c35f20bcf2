/*
 * Integration tests that drive process-related script classes through the jar with bash, ps,
 * sleep, seq and mvn, so they need a Unix-like system with those tools.
 */
package com.valtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Commands, Mysql, Maven, Process and ScheduleService, as a script that the jar runs uses them.
 */
class ProcessesIT {

    @TempDir
    Path dir;

    @Test
    void cmdsArgsEnvBaseLineAndOut() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        // Cmds keeps its settings between exe calls. B is added then deleted, so $B is empty; base
        // runs bash in sub; line = true prefixes each output row with its index from 0. clean
        // drops A, so the second run sees only C, and its output goes to out.txt.
        String code = "Cmds.add('A', 'a'); Cmds.add('B', 'b'); Cmds.del('B');"
                + "Cmds.args = ['bash', '-c', 'echo A=$A B=$B; pwd']; Cmds.base = 'sub'; Cmds.line = true;"
                + "console.log(Cmds.exe().getRaw());"
                + "Cmds.clean(); Cmds.add('C', 'c'); Cmds.line = false; Cmds.wait = true; Cmds.out = 'out.txt';"
                + "Cmds.args = ['bash', '-c', 'echo A=$A C=$C']; Cmds.exe();";
        // toRealPath is used because pwd prints the resolved folder. The final blank line comes
        // from println adding a newline to raw text that already ends in one.
        assertEquals("0 A=a B=\n1 " + dir.resolve("sub").toRealPath() + "\n\n", Valtenix.run(dir, code));
        assertEquals("A= C=c\n", Files.readString(dir.resolve("out.txt")));
    }

    @Test
    void stopMarkerEndsTheReadOnceItIsPrinted() throws Exception {
        // stop lists markers separated by ";;". READY appears about a second in, long before the
        // five-second sleep ends.
        String code = "Cmds.args = ['bash', '-c', 'echo one; sleep 1; echo READY; sleep 5; echo after'];"
                + "Cmds.stop = 'NEVER;;READY'; var start = java.lang.System.currentTimeMillis(); Cmds.exe();"
                + "response = java.lang.System.currentTimeMillis() - start;";
        long elapsed = Long.parseLong(Valtenix.run(dir, code).trim());
        // Between 900 and 4000 ms shows that the read waited for READY but not for the final
        // sleep.
        assertTrue(elapsed >= 900 && elapsed < 4000, "returned after " + elapsed + " ms");
    }

    @Test
    void cmdFromScriptObject() throws Exception {
        // A Cmd built from a script object takes args, env, base and wait; hasError('') must be
        // true, as the trailing "true" shows.
        String code = "var c = new com.valtenix.ext.components.Cmd({args: ['bash', '-c', 'echo $X; pwd'],"
                + " env: {X: 'x1'}, base: '" + dir + "', wait: true}); response = c.exe().getRaw() + c.hasError('');";
        assertEquals("x1\n" + dir.toRealPath() + "\ntrue\n", Valtenix.run(dir, code));
    }

    @Test
    void pidAndKillEndTheProcesses() throws Exception {
        // The unusual sleep lengths make the ps patterns match only these two processes.
        Process first = new ProcessBuilder("sleep", "301.7").start();
        Process second = new ProcessBuilder("sleep", "302.7").start();
        // The patterns are joined in the script, so the command line of the jar itself holds neither.
        String code = "response = [Cmds.pids(['sleep ' + '301.7']).length, Cmds.pid('sleep ' + '302.7').length,"
                + " new Mysql().pids(['sleep ' + '301.7']).length, new Mysql().pid('sleep ' + '302.7').length].join();"
                + "Cmds.kill(Cmds.pids(['sleep ' + '301.7'])); Cmds.kill(Cmds.pid('sleep ' + '302.7'))";
        // pids takes an array of patterns and pid takes one pattern; each finds exactly one
        // process, and Mysql answers the same.
        assertEquals("1,1,1,1\n", Valtenix.run(dir, code));
        // Each process ending within ten seconds shows that kill reached both.
        assertTrue(first.waitFor(10, TimeUnit.SECONDS));
        assertTrue(second.waitFor(10, TimeUnit.SECONDS));
    }

    @Test
    void mysqlRunsAPlainCommand() throws Exception {
        String code = "var m = new Mysql(); m.add('M', 'm'); m.clean(); m.add('N', 'n');"
                + "m.args = ['bash', '-c', 'echo M=$M N=$N']; var raw = m.exe().getRaw();"
                + "response = raw + m.hasError(raw) + m.hasError('');";
        // clean drops M, so only N reaches the command; hasError is false on this output and true
        // on the empty string.
        assertEquals("M= N=n\nfalsetrue\n", Valtenix.run(dir, code));
    }

    @Test
    void mavenRunsInAFolder() throws Exception {
        // Needs mvn on the PATH; hasError must flag text holding "[ERROR]".
        String code = "var raw = Maven.run('" + dir + "', ['-v'], true).getRaw();"
                + "response = (raw.indexOf('Apache Maven') >= 0) + ' ' + Maven.hasError(raw) + ' ' + Maven.hasError('[ERROR] x');";
        assertEquals("true false true\n", Valtenix.run(dir, code));
    }

    @Test
    void processStatusAndResult() throws Exception {
        // importPackage makes Process refer to this package's class rather than java.lang.Process.
        // exit 3 reports error and stopped, wait(false) returns while sleep 2 still runs, and true
        // gives success. seq 1 30000 prints 18+270+3600+45000+120006 = 168894 characters, so a
        // long output must be read in full.
        String code = "importPackage(com.valtenix.ext.components.process);"
                + "var p = new Process(['bash', '-c', 'echo proc; exit 3']); p.exec();"
                + "console.log(p.result().getRaw() + p.status() + ' ' + p.isStopped());"
                + "var q = new Process(['sleep', '2']).wait(false); q.exec(); console.log(q.status() + ' ' + q.isStopped());"
                + "var ok = new Process(['true']); ok.run(); console.log(ok.status());"
                + "var big = new Process(['seq', '1', '30000']); big.exec(); console.log(big.result().getRaw().length);";
        assertEquals("proc\nerror true\nrunning false\nsuccess\n168894\n", Valtenix.run(dir, code));
    }

    @Test
    void scheduleHandsEachTickToTheListener() throws Exception {
        // The process runs every 100 ms and each output goes to success; System.exit on the second
        // tick ends the jar, so exactly two ticks are printed.
        String code = "var ticks = 0; new com.valtenix.ext.components.ScheduleService(100,"
                + " new com.valtenix.ext.components.process.Process(['echo', 'tick'])).execute("
                + "new com.valtenix.ext.components.ScheduleService.Listener({"
                + "success: function (out) { ticks++; console.log(out.trim() + ' ' + ticks); if (ticks == 2) System.exit(); },"
                + "error: function (message) { console.log('error ' + message); }}))";
        assertEquals("tick 1\ntick 2\n", Valtenix.run(dir, code));
    }
}
