/*
 * Stand-in for the NanoHTTPD 3 API (org.nanohttpd.protocols.http), which no registry serves: only
 * the members that WebServer and MainActivity call, each handing the work on to the served
 * org.nanohttpd:nanohttpd:2.3.1 (package fi.iki.elonen).
 */
package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;

public abstract class NanoHTTPD {

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(session(session)).toServed();
            }
        };
    }

    private static IHTTPSession session(final fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        return new IHTTPSession() {
            @Override
            public Method getMethod() {
                return Method.valueOf(session.getMethod().name());
            }

            @Override
            public String getUri() {
                return session.getUri();
            }

            @Override
            public Map<String, String> getHeaders() {
                return session.getHeaders();
            }

            /** Saved files and the raw body ("postData") come as 2.3.1 gives them; the form fields
             *  that it decodes are put beside them, where WebServer reads them. */
            @Override
            public void parseBody(Map<String, String> files) throws IOException, ResponseException {
                try {
                    session.parseBody(files);
                } catch (fi.iki.elonen.NanoHTTPD.ResponseException e) {
                    throw new ResponseException(e.getMessage());
                }
                for (Map.Entry<String, String> parameter : session.getParms().entrySet()) {
                    if (!files.containsKey(parameter.getKey())) {
                        files.put(parameter.getKey(), parameter.getValue());
                    }
                }
            }
        };
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public static final class ResponseException extends Exception {
        public ResponseException(String message) {
            super(message);
        }
    }
}
