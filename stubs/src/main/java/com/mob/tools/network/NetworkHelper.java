package com.mob.tools.network;

/** Stand-in for the maker's network helper (not served): its timeouts, in milliseconds, 0 for none. */
public class NetworkHelper {
    public static class NetworkTimeOut {
        public int readTimout;
        public int connectionTimeout;
    }
}
