/* Stand-in for the NanoHTTPD 3 API: see NanoHTTPD.java. A response that 2.3.1 sends. */
package org.nanohttpd.protocols.http.response;

public class Response {

    private final fi.iki.elonen.NanoHTTPD.Response served;

    private Response(fi.iki.elonen.NanoHTTPD.Response served) {
        this.served = served;
    }

    public static Response newFixedLengthResponse(String msg) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(msg));
    }

    public fi.iki.elonen.NanoHTTPD.Response toServed() {
        return served;
    }
}
