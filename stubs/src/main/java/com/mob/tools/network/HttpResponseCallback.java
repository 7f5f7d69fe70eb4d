package com.mob.tools.network;

/** Stand-in for the maker's callback of an HTTP answer (not served). */
public interface HttpResponseCallback {
    void onResponse(HttpConnection conn) throws Throwable;
}
