/* Stand-in for the NanoHTTPD 3 API: see NanoHTTPD.java beside this file. */
package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;

public interface IHTTPSession {

    Method getMethod();

    String getUri();

    /** Header names come lower-cased. */
    Map<String, String> getHeaders();

    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
