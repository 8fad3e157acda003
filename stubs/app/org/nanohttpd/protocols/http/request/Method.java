/* Stand-in for the NanoHTTPD 3 API: see NanoHTTPD.java. The methods that 2.3.1 parses. */
package org.nanohttpd.protocols.http.request;

public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
