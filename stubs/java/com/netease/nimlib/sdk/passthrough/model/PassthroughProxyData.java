package com.netease.nimlib.sdk.passthrough.model;

import java.io.Serializable;

/**
 * Stand-in for the IM SDK (absent here): an HTTP request sent through the IM server's passthrough
 * proxy (path, header and body as JSON text), and its reply (same path and header, the reply body).
 */
public class PassthroughProxyData implements Serializable {

    private final String path;
    private final String header;
    private final String body;

    public PassthroughProxyData(String path, String header, String body) {
        this.path = path;
        this.header = header;
        this.body = body;
    }

    public String getPath() {
        return path;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }
}
