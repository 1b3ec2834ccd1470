/*
 * Holds one sdk's crash-capture settings. These are its application context, the tags that select
 * which crashes concern it, the handler to notify, an optional header for its log copies, an
 * auto-delete flag and a directory passed back to the handler. The constructor and setters are
 * private, so instances come only from Builder.build. The dispatcher then reads them through the
 * getters.
 */
package com.netease.yunxin.catcher.sdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 异常捕获组件
 */
public class YXCatcherComponent {
    public Context context;
    public CrashHandler crashHandler;
    /**
     * Null or empty means every crash is delivered to this component; otherwise the crash's stack
     * trace must contain at least one tag.
     */
    public ArrayList<String> crashTags;
    //sdk 类型
    public String sdkType;
    /**
     * When true, the dispatcher deletes each log file right after the handler callback returns, so
     * the file exists only for the duration of onCrash or onOldCrash.
     */
    public boolean autoDeleteCrashLog = false;
    public HashMap<String, String> crashLogHeader;
    /**
     * Only passed through to the handler callbacks as sdkLogDir; the dispatcher keeps its own
     * files in directories it derives from the sdk type.
     */
    public String logDir;

    private YXCatcherComponent(Context context, String sdkType, ArrayList<String> crashTags, CrashHandler crashHandler) {
        this.context = context;
        this.sdkType = sdkType;
        this.crashTags = crashTags;
        this.crashHandler = crashHandler;
    }

    private YXCatcherComponent crashLogHeader(HashMap<String, String> crashLogHeader) {
        this.crashLogHeader = crashLogHeader;
        return this;
    }

    private YXCatcherComponent autoDeleteCrashLog(boolean autoDeleteCrashLog) {
        this.autoDeleteCrashLog = autoDeleteCrashLog;
        return this;
    }

    private YXCatcherComponent logDir(String logDir) {
        this.logDir = logDir;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    /**
     * 崩溃日志额外信息
     */
    public HashMap<String, String> getCrashLogHeader() {
        return crashLogHeader;
    }

    /**
     * 崩溃标识列表
     */
    public ArrayList<String> getCrashTags() {
        return crashTags;
    }

    /**
     * log 输出路径
     */
    public String getLogDir() {
        return logDir;
    }

    /**
     * SDK类型
     */
    public String getSdkType() {
        return sdkType;
    }

    public boolean isAutoDeleteCrashLog() {
        return autoDeleteCrashLog;
    }

    /**
     * 崩溃回调
     */
    public interface CrashHandler {
        /**
         * 崩溃产生时的回调
         *
         * @param name      崩溃文件标识
         * @param logFile   崩溃日志文件
         * @param sdkLogDir SDK指定的日志目录
         */
        void onCrash(String name, File logFile, String sdkLogDir);

        /**
         * 旧的崩溃日志创建
         *
         * @param names     之前崩溃日志的唯一标识
         * @param logFiles  之前崩溃日志
         * @param sdkLogDir SDK指定的日志目录
         */
        void onOldCrash(List<String> names, List<File> logFiles, String sdkLogDir);
    }

    /**
     * 崩溃日志回调
     */
    public interface LogCallback {
        void log(int priority, String tag, String msg);
    }

    /**
     * 组件构建器
     */
    public static class Builder {
        public Context context;
        public CrashHandler crashHandler;
        public ArrayList<String> crashTags;
        public HashMap<String, String> crashLogHeader;
        public String sdkType;
        public boolean autoDeleteCrashLog = false;
        public LogCallback logCallback;
        public String logDir;

        public Builder(Context context, String sdkType, ArrayList<String> crashTags, CrashHandler crashHandler) {
            // Stores the application context rather than the one given, and a null context throws
            // here.
            this.context = context.getApplicationContext();
            this.sdkType = sdkType;
            this.crashTags = crashTags;
            this.crashHandler = crashHandler;
        }

        public Builder crashLogHeader(HashMap<String, String> crashLogHeader) {
            this.crashLogHeader = crashLogHeader;
            return this;
        }

        public Builder autoDeleteCrashLog(boolean autoDeleteCrashLog) {
            this.autoDeleteCrashLog = autoDeleteCrashLog;
            return this;
        }

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        /**
         * Fields never set on the builder stay null, and autoDeleteCrashLog stays false.
         */
        public YXCatcherComponent build() {
            return new YXCatcherComponent(context, sdkType, crashTags, crashHandler)
                    .crashLogHeader(crashLogHeader)
                    .autoDeleteCrashLog(autoDeleteCrashLog)
                    .logDir(logDir);
        }

    }
}
