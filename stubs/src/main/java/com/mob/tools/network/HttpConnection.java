package com.mob.tools.network;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the maker's view of an answered HTTP request (not served). */
public interface HttpConnection {
    InputStream getInputStream() throws IOException;
}
