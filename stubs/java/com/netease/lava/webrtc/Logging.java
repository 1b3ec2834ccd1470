// Stand-in for the media layer's Java logging hook (WebRTC fork): holds the injected loggable.
package com.netease.lava.webrtc;

public class Logging {

    public enum Severity {
        LS_VERBOSE,
        LS_SENSITIVE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    public interface Loggable {
        void onLogMessage(String message, Severity severity, String tag);
    }

    private static volatile Loggable loggable;
    private static volatile Severity loggableSeverity;

    public static synchronized void injectLoggable(Loggable injectedLoggable, Severity severity) {
        loggable = injectedLoggable;
        loggableSeverity = severity;
    }

    public static synchronized void deleteInjectedLoggable() {
        loggable = null;
    }
}
