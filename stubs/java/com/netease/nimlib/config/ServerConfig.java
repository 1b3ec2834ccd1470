package com.netease.nimlib.config;

/**
 * Stand-in for the IM SDK's internals (absent here): the IM server addresses. The IM server is the
 * cloud stand-in, named by the system property cloud.server.
 */
public class ServerConfig {

    public static String getServer() {
        String server = System.getProperty("cloud.server", "http://127.0.0.1:18080");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /** where the IM SDK reports runtime exceptions (ExceptionReporter) */
    public static String getReportUrl() {
        return getServer() + "/im/report";
    }
}
