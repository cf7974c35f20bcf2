/*
 * Shared helpers for process and input code: a single Scanner on standard input, a Windows check,
 * and a bash command that lists the PIDs of ps rows holding a pattern.
 */
package com.valtenix.ext.util;

import java.util.Locale;
import java.util.Scanner;

public class SystemUtil {

    /**
     * The one scanner on standard input for every reader (the shell, read, ValtenixScan, Debug):
     * a scanner buffers lines ahead, so a second one would lose them.
     */
    public static final Scanner INPUT = new Scanner(System.in);

    /**
     * True when os.name names Windows.
     */
    public static boolean isWindows() {
        // The empty default keeps a missing os.name from throwing; "Windows 10" lowercased
        // contains "win".
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("win");
    }

    /**
     * The bash command that prints the PID of each row of the ps listing that holds the pattern,
     * one a line. ps is done before grep starts and bash's own PID is dropped, so neither helper is
     * listed.
     * @param ps the ps command, such as "ps -ef"
     * @param pattern handed to bash as $1, so quotes and spaces in it stay literal
     */
    public static String[] pidCommand(String ps, String pattern) {
        // awk prints column 2 as the PID, which matches ps -ef output. $$ is bash's own PID, the
        // extra "bash" fills $0, and pattern arrives as $1.
        return new String[]{"bash", "-c", "out=$(" + ps + "); printf '%s\\n' \"$out\" | grep -e \"$1\" | awk -v self=$$ '$2 != self {print $2}'", "bash", pattern};
    }
}
