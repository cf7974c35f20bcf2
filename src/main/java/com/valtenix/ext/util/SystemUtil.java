package com.valtenix.ext.util;

import java.util.Locale;

public class SystemUtil {

    /**
     * True when os.name names Windows.
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("win");
    }
}
