// Stand-in for the media layer's Java logging hook (WebRTC fork): the media layer logs nothing here,
// so the injected loggable is never called.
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

    public static void injectLoggable(Loggable injectedLoggable, Severity severity) {
    }

    public static void deleteInjectedLoggable() {
    }
}
