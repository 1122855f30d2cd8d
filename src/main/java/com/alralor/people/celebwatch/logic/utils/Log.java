/*
 * Writes log lines to standard output with System.out.println, each prefixed with its level and
 * tag; the overloads taking an exception append its toString after the message.
 */
package com.alralor.people.celebwatch.logic.utils;

public class Log {
    public static void d(String aTAG, String aFormat) {
        System.out.println("Debug: " + aTAG + " " + aFormat);
    }

    public static void e(String aTAG, String aFormat) {
        System.out.println("Error: " + aTAG + " " + aFormat);
    }

    public static void e(String aTAG, String aFormat, Exception aE) {
        System.out.println("Error: " + aTAG + " " + aFormat + " " + aE);
    }

    public static void w(String aTAG, String aFormat) {
        System.out.println("Warn: " + aTAG + " " + aFormat);
    }

    public static void w(String aTAG, String aFormat, Exception aE) {
        System.out.println("Warn: " + aTAG + " " + aFormat + " " + aE);
    }
}
