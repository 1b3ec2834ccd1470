/*
 * Installs itself as the process-wide default uncaught-exception handler and fans each crash out
 * to registered components. The stack trace is matched against each component's tags. One crash
 * log is written to a shared directory and copied into each matching component's own directory,
 * and that component's handler is called before the previously installed handler runs. A single
 * static instance holds a component map keyed by sdk type; register creates the instance on first
 * use and unregister tears it down when the map empties. Each registration also queues, on a
 * background thread, a pass that hands leftover logs from earlier runs to that component.
 */
package com.netease.yunxin.catcher.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yunxin.catcher.sdk.YXCatcherComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 异常捕获分发器
 */
public final class CrashDispatcher implements Thread.UncaughtExceptionHandler {
    /**
     * Shared by the static register and unregister, both synchronized on the class; it is null
     * whenever no component is registered.
     */
    public static CrashDispatcher instance = null;
    /**
     * Keyed by sdk type, so registering a second component with the same type replaces the first.
     */
    public HashMap<String, YXCatcherComponent> components = new HashMap<>();
    /**
     * The default handler installed when this instance was built; it is restored on teardown and
     * called after every dispatch.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created lazily by ensureHandlerThread on the first post; its single looper runs the recovery
     * passes one at a time.
     */
    public Handler handler;
    public Context context;

    public CrashDispatcher(Context context) {
        this.context = context;
        // The previous handler must be read before the set, otherwise defaultHandler would be this
        // object and uncaughtException would call itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 注册异常处理组件
     *
     * @param component 异常捕获插件
     */
    public static synchronized void register(YXCatcherComponent component) {
        // The first registered component's context builds the instance, so it is the one used for
        // every log directory afterwards.
        if (instance == null) {
            // create new instance
            instance = new CrashDispatcher(component.getContext());
            CrashLogger.info("YXExceptionHandler", "create instance");
        }
        CrashDispatcher dispatcher = instance;
        dispatcher.components.put(component.getSdkType(), component);
        // Recovery runs on the handler thread rather than the caller's, and only for the component
        // just registered.
        dispatcher.post(() -> dispatcher.recoverOldCrashes(component));
        CrashLogger.info("YXExceptionHandler", "setup , sdkType : " + component.getSdkType());
    }

    /**
     * 取消注册异常处理组件
     *
     * @param sdkType 异常捕获插件标识
     */
    public static synchronized void unregister(String sdkType) {
        if (instance == null) {
            return;
        }
        instance.components.remove(sdkType);
        boolean destroy = instance.components.isEmpty();
        if (destroy) {
            // destroy instance
            if (instance.defaultHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
            }
            if (instance.handler != null) {
                instance.handler.getLooper().quitSafely();
                instance.handler = null;
            }
        }
        if (destroy) {
            // With the instance cleared, the next register builds a new one that captures whatever
            // default handler is current at that time.
            instance = null;
            CrashLogger.info("YXExceptionHandler", "destroy instance");
        }
        CrashLogger.info("YXExceptionHandler", "release , sdkType : " + sdkType);
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // Dispatch runs on the crashing thread and completes before the previous handler is
        // called.
        dispatchCrash(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
        CrashLogger.error("YXExceptionHandler", "uncaught exception : " + Log.getStackTraceString(e));
    }

    /**
     * 分发异常事件
     *
     * @param e 异常log
     */
    private void dispatchCrash(Throwable e) {
        // Every throwable is caught so that a failure while writing or notifying still lets
        // uncaughtException go on to the previous handler.
        try {
            Collection<YXCatcherComponent> collection = components.values();
            ArrayList<YXCatcherComponent> notifyList = new ArrayList<>();
            String cause = Log.getStackTraceString(e);
            boolean match;
            for (YXCatcherComponent component : collection) {
                match = false;
                ArrayList<String> tags = component.getCrashTags();
                // A component matches when it has no tags, or when any tag occurs as a plain
                // substring of the full stack trace; e.g. tag "com.netease.yunxin" matches a trace
                // containing "at com.netease.yunxin.Foo.bar".
                if (tags != null && !tags.isEmpty()) {
                    for (String str : tags) {
                        if (cause.contains(str)) {
                            match = true;
                            break;
                        }
                    }
                } else {
                    match = true;
                }
                if (match) {
                    notifyList.add(component);
                }
            }
            notifyComponents(notifyList, e);
        } catch (Throwable ex) {
            ex.printStackTrace();
            CrashLogger.error("YXExceptionHandler", "exception : " + Log.getStackTraceString(ex));
        }
    }

    private void notifyComponents(ArrayList<YXCatcherComponent> notifyList, Throwable throwable) {
        if (notifyList.isEmpty()) {
            return;
        }
        // 将引发崩溃的原因记录下来
        String crashInfo = CrashFiles.getCrashInfo(throwable);
        String crashName;
        if (TextUtils.isEmpty(crashInfo)) {
            crashName = null;
        } else {
            // Parenthesised parts are stripped before naming, e.g. "at Foo.bar(Foo.java:12)"
            // becomes "at Foo.bar", so the file-and-line text does not feed into the name.
            crashName = CrashNames.create(crashInfo.replaceAll("\\([^\\(]*\\)", ""));
        }
        // Without a name no file is written and no component is told.
        if (TextUtils.isEmpty(crashName)) {
            return;
        }
        // For name "abc" this gives "abc_yx_fresh_crash.log", the suffix recoverOldCrashes looks
        // for on a later registration.
        String filename = crashName + "_" + "yx_fresh_crash.log";
        File cacheFile = CrashFiles.writeCrashFile(createLogDir("yx_catcher_base_dir"), crashInfo, filename, context);

        for (int i = 0; i < notifyList.size(); i++) {
            YXCatcherComponent component = notifyList.get(i);
            // Each matching component gets its own copy, with its own header, in its sdk-type
            // directory; a failed copy skips only that component.
            File newCacheFile = CrashFiles.copyCrashFile(cacheFile, createLogDir(component.getSdkType()),
                    component.getCrashLogHeader(), filename);
            if (newCacheFile == null) {
                continue;
            }
            component.getCrashHandler().onCrash(crashName, newCacheFile, component.getLogDir());
            // A copy that is kept stays as a fresh log and is reported again through onOldCrash
            // after the next registration of that sdk type.
            if (component.isAutoDeleteCrashLog()) {
                newCacheFile.delete();
            }
        }

        // The shared copy in the base directory is removed once every matching component has been
        // handled.
        cacheFile.delete();
    }

    private String createLogDir(String sdkType) {
        String logDirName = "yx_catcher_log_" + sdkType;
        // Prefers the app's external files directory named "yx_catcher_log_" plus the sdk type,
        // e.g. "yx_catcher_log_im"; it falls back to a private internal directory when that is
        // null or external-storage write permission is denied.
        File logDir = context.getExternalFilesDir(logDirName);
        if (logDir == null || PackageManager.PERMISSION_DENIED == context.getPackageManager()
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            logDir = context.getDir(logDirName, Context.MODE_PRIVATE);
        }
        logDir.mkdirs();
        return logDir.getAbsolutePath();
    }

    private void post(Runnable runnable) {
        ensureHandlerThread();
        handler.post(runnable);
    }

    private void ensureHandlerThread() {
        // Not synchronized itself; its only caller, post, is reached from register, which holds
        // the class lock.
        if (handler != null) {
            return;
        }
        HandlerThread handlerThread = new HandlerThread("yx_catcher_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 处理上次运行遗留的崩溃日志
     *
     * @param component 异常捕获插件
     */
    private void recoverOldCrashes(YXCatcherComponent component) {
        String crashLogDir = createLogDir(component.getSdkType());
        File logDir = new File(crashLogDir);
        // Two kinds of log are recognised by suffix: fresh logs from a crash not yet reported, and
        // dirty logs already handed to onOldCrash on an earlier pass.
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        List<String> filenames = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            if (file.getName().contains("_" + "yx_fresh_crash" + ".log")) {
                filenames.add(file.getAbsolutePath());
            }
            // Dirty files from the previous pass are removed here, before this pass renames its
            // own fresh files to dirty.
            if (file.getName().contains("_" + "yx_dirty_crash" + ".log")) {
                // 删除上次未处理的脏文件
                file.delete();
            }
        }
        if (filenames.isEmpty()) {
            return;
        }
        List<String> crashNames = new ArrayList<>(filenames.size());
        List<File> dirtyFiles = new ArrayList<>(filenames.size());
        for (String filename : filenames) {
            File file = new File(filename);
            String name = file.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // 将新鲜的崩溃日志重命名为脏文件
            int suffix = name.lastIndexOf("_" + "yx_fresh_crash" + ".log");
            if (suffix < 0) {
                continue;
            }
            // For "abc_yx_fresh_crash.log" the suffix starts at index 3, so the crash name is
            // "abc" and the file becomes "abc_yx_dirty_crash.log".
            String crashName = name.substring(0, suffix);
            File destFile = new File(file.getParent(), crashName + "_" + "yx_dirty_crash" + ".log");
            file.renameTo(destFile);
            // Added in the same step as crashNames, so the two lists stay index-aligned.
            dirtyFiles.add(destFile);
            crashNames.add(crashName);
        }
        // 通知之前的崩溃日志
        component.getCrashHandler().onOldCrash(crashNames, dirtyFiles, component.getLogDir());
        // 清理脏文件
        if (component.isAutoDeleteCrashLog()) {
            // Without auto-delete the dirty files stay until the next recovery pass for this sdk
            // type deletes them.
            for (File dirtyFile : dirtyFiles) {
                dirtyFile.delete();
            }
        }
    }
}
