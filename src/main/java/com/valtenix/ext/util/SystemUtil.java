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
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("win");
    }
}
