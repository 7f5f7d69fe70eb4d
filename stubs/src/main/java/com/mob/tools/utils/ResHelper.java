package com.mob.tools.utils;

/** Stand-in for the maker's resource and value tool (not served). */
public class ResHelper {
    public static long parseLong(String value) {
        return Long.parseLong(value);
    }
}
