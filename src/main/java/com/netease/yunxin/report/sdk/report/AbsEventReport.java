/*
 * Collects events into per-class trackers and sends them to the server as one JSON POST holding a
 * common block and an event block, with retries scheduled on a Handler. addEvent routes each event
 * to the tracker for its exact class and, for file events, zips and uploads the files. report
 * gathers every tracker's JSON and posts it; on failure it has the trackers mark a retry and posts
 * a delayed report. File upload failures follow a parallel path through markNextRetryFile and
 * uploadAllFile. Pending retries are keyed by their due time so that retries falling close
 * together are not posted twice.
 */
package com.netease.yunxin.report.sdk.report;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.yunxin.nos.sdk.NosComponent;
import com.netease.yunxin.nos.sdk.NosFacade;
import com.netease.yunxin.nos.sdk.UploadCallback;
import com.netease.yunxin.report.util.FileUtil2;
import com.netease.yunxin.report.util.HttpClient;
import com.netease.yunxin.report.util.ReportLogger;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsEventReport {
    public static final String HEADER_KEY_APP_KEY = "appkey";
    public static final String HEADER_PLATFORM = "platform";
    public static final String HEADER_SDK_TYPE = "sdktype";
    public static final String HEADER_SDK_VERSION = "sdkver";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ENCODING = "Content-Encoding";

    public static final String CODE_KEY = "code";
    public static final String UTF_8 = "UTF-8";
    public File zipDir;
    public Handler handler;

    public boolean released;

    public ReportComponent reportComponent;
    public String sessionId = null;

    //上报重试
    public LongSparseArray<RetryTask> retryReportTasks = new LongSparseArray<>();
    // 文件重传, 压缩文件，上报
    public LongSparseArray<RetryTask> retryFileTasks = new LongSparseArray<>();

    /**
     * Keyed by event class. addEvent looks up event.getClass(), so each concrete subclass needs
     * its own entry.
     */
    public HashMap<Class, AbsEventTracker> trackerMap = new HashMap<>();
    public String mServer;

    public AbsEventReport(Handler handler, File zipDir, ReportComponent component) {
        this.handler = handler;
        this.reportComponent = component;
        this.zipDir = zipDir;
        this.mServer = component.getServer();
        // Builds the upload component from the report component's context and app key so that
        // uploadFile can use NosFacade.
        NosComponent nosComponent = new NosComponent.Builder(component.getContext(),component.getAppKey())
                .build();
        NosFacade.setupOnce(nosComponent, false);
    }

    /**
     * Every tracker receives the same verdict because one POST carried all their events. A retry
     * report is scheduled only when the verdict is to retry.
     */
    private void checkRetry(HttpClient.HttpResponse result) {
        boolean needRetry = needRetry(result);
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            entry.getValue().markRetry(needRetry);
        }

        if (needRetry) {
            markNextRetryReport();
        }
    }

    /**
     * Returns null when no tracker produced JSON, and report then skips the POST.
     */
    private Object createEntityJson() throws JSONException {
        JSONObject entityJson = new JSONObject();
        boolean hasEvent = false;
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker eventTracker = entry.getValue();
            Object eventJson = eventTracker.toJson();
            if (eventJson != null) {
                entityJson.put(eventTracker.eventName(), eventJson);
                hasEvent = true;
            }
        }

        return hasEvent ? entityJson : null;
    }

    private File createZipFile(AbsFileEvent event) {
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }

        // The name joins the event hash and the current elapsed time, for example 12345_98765.zip,
        // so zips of one event made at different times get different names.
        String fileName = event.hashCode() + "_" + SystemClock.elapsedRealtime() + ".zip";
        return new File(zipDir, fileName);
    }

    /**
     * Takes the smallest delay any tracker asks for. The value stays Integer.MAX_VALUE when there
     * are no trackers or every tracker returns that value, and then nothing is posted.
     */
    private void markNextRetryFile() {
        int nextRetryTime = Integer.MAX_VALUE;
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker tracker = entry.getValue();
            int time = tracker.nextRetryFileTime();
            if (nextRetryTime > time) {
                nextRetryTime = time;
            }
        }

        if (nextRetryTime == Integer.MAX_VALUE) {
            return;
        }

        boolean postRet = postNextTask(nextRetryTime, retryFileTasks, () -> uploadAllFile());

        ReportLogger.info(reportComponent.getSdkType(), logTag(), (postRet ? "mark next retry file upload : " : "not need post next retry file upload : ") + nextRetryTime);
    }

    /**
     * Uses the same minimum selection as markNextRetryFile, but over report delays, and schedules
     * report().
     */
    private void markNextRetryReport() {
        int nextRetryTime = Integer.MAX_VALUE;
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker tracker = entry.getValue();
            int time = tracker.nextRetryTime();
            if (nextRetryTime > time) {
                nextRetryTime = time;
            }
        }

        if (nextRetryTime == Integer.MAX_VALUE) {
            return;
        }

        boolean postRet = postNextTask(nextRetryTime, retryReportTasks, () -> report());

        ReportLogger.info(reportComponent.getSdkType(), logTag(), (postRet ? "mark next retry report: " : "not need post next retry report : ") + nextRetryTime);
    }

    /**
     * Refuses to post when a task already in the same array is due within BASE_TIME_MS (10 s) of
     * the new one. For example, a pending task at 100000 and a new one at 105000 share one run.
     * Returns false in that case, and otherwise returns the Handler's result.
     */
    private boolean postNextTask(int nextRetryTime, LongSparseArray<RetryTask> oldTasks, Runnable runnable) {
        long nextTime = SystemClock.elapsedRealtime() + nextRetryTime;
        boolean canPost = true;
        for (int i = 0, size = oldTasks.size(); i < size; i++) {
            long oldTime = oldTasks.keyAt(i);
            long interval = Math.abs(oldTime - nextTime);
            if (interval < AbsEvent.BASE_TIME_MS) {
                canPost = false;
                break;
            }
        }

        if (!canPost) {
            return false;
        }

        RetryTask task = new RetryTask(nextTime, runnable) {
            @Override
            public void run() {
                // The task removes its own key before running, so a retry it schedules is not
                // blocked by its own entry.
                oldTasks.remove(nextTime);
                super.run();
            }
        };

        oldTasks.put(nextTime, task);
        return handler.postDelayed(task, nextRetryTime);
    }

    /**
     * Returns true when a zip already exists or was just created, and throws when the event lists
     * no origin files. A zip exception counts as an upload failure and schedules a file retry. A
     * zip that fails to appear without an exception returns false and schedules nothing.
     */
    private boolean tryZipFile(AbsFileEvent event) {
        if (event.zipFileExists()) {
            return true;
        }

        List<String> files = event.getOriginFiles();
        if (files == null || files.isEmpty()) {
            throw new RuntimeException("try upload file  , but the event not set files");
        }

        File zipFile = createZipFile(event);
        try {
            FileUtil2.zip(files, zipFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            onFileUploadFail(event);
            return false;
        }

        if (zipFile.exists()) {
            event.setZipFile(zipFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Run by file retry tasks. It tries again for every file event that any tracker still reports
     * as needing upload.
     */
    private void uploadAllFile() {
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker tracker = entry.getValue();
            List<AbsFileEvent> fileEvents = tracker.findAllNeedUploadFileEvent();
            for (AbsFileEvent e : fileEvents) {
                uploadFile(e);
            }
        }
    }

    /**
     * Non-file events and already uploaded events return at once, which lets addEvent call this
     * for every event.
     */
    private void uploadFile(AbsEvent event) {
        if (!(event instanceof AbsFileEvent)) {
            return;
        }

        AbsFileEvent fileEvent = (AbsFileEvent) event;
        if (fileEvent.fileUploaded()) {
            return;
        }

        if (!tryZipFile(fileEvent)) {
            return;
        }
        String path = fileEvent.getZipFile().getAbsolutePath();

        NosFacade.uploadSync(reportComponent.getSdkType(), reportComponent.getSdkVersion(), path, path, null, new UploadCallback() {
            @Override
            public void onCanceled(Object user) {

            }

            @Override
            public void onFailure(Object user, int err, String response) {
                ReportLogger.error(reportComponent.getSdkType(), logTag(), "file upload failed , event : " + fileEvent.getClass().getSimpleName() + ", code : " + err + ", response : " + response);
                onFileUploadFail(fileEvent);
            }

            @Override
            public void onProgress(Object user, long current, long max) {
            }

            @Override
            public void onSuccess(Object user, String url) {
                // The URL is stored before the zip is deleted. Origin files are removed only when
                // the event opts in through deleteOriginFile.
                fileEvent.setFileUrl(url);
                fileEvent.getZipFile().delete();

                if (fileEvent.deleteOriginFile()) {
                    List<String> files = fileEvent.getOriginFiles();
                    if (files != null && !files.isEmpty()) {
                        for (String f : files) {
                            FileUtil2.delete(new File(f));
                        }
                    }
                }

                onFileUploadSuccess(fileEvent);
            }
        });
    }

    /**
     * Ignored after release. An event whose exact class has no tracker is logged and dropped. File
     * upload starts right after the event is stored.
     */
    public void addEvent(AbsEvent event) {
        if (event == null || released) {
            return;
        }
        AbsEventTracker tracker = trackerMap.get(event.getClass());
        if (tracker == null) {
            ReportLogger.error(reportComponent.getSdkType(), tag(), "cannot find trace , event : " + event);
            return;
        }
        tracker.addEvent(event);
        uploadFile(event);
    }

    public void configBaseInfo(long uid, long cid) {
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker tracker = entry.getValue();
            tracker.configBaseInfo(uid, cid);
        }
    }

    /**
     * A configured assembler replaces the whole common block. Otherwise time comes from the
     * ReportManager for this sdk type, falling back to the wall clock, and session_id is added
     * only when it is non-null.
     */
    public JSONObject createCommonJson() throws JSONException {
        if (reportComponent.getAssembler() != null) {
            return reportComponent.getAssembler().createCommonJson();
        }
        // 公共部分
        JSONObject common = new JSONObject();
        common.put("ver", "2.0");
        common.put("sdk_type", reportComponent.getSdkType());

        ReportManager instance = ReportManager.getInstance(reportComponent.getSdkType());
        common.put("time", instance != null ? instance.getEventTimestamp() : System.currentTimeMillis());

        if (sessionId != null) {
            common.put("session_id", sessionId);
        }
        common.put("device_id", reportComponent.getDeviceID());
        return common;
    }

    /**
     * Posts the JSON as UTF-8 bytes to the component's server, with the app key, sdk type, version
     * and platform headers.
     */
    public HttpClient.HttpResponse httpPost(JSONObject entityJson) throws Exception {
        Map<String, String> headmap = new HashMap<String, String>() {{
            put(HEADER_CONTENT_TYPE, "application/json;charset=utf-8");
            put(HEADER_KEY_APP_KEY, reportComponent.getAppKey());
            put(HEADER_SDK_TYPE, reportComponent.getSdkType());
            put(HEADER_SDK_VERSION, reportComponent.getSdkVersion());
            put(HEADER_PLATFORM, "Android");
            put(HEADER_ENCODING, "gzip");
        }};

        return HttpClient.post(mServer, headmap, entityJson.toString().getBytes(UTF_8));
    }

    public String logTag() {
        return tag() + "_" + "AbsEventReport";
    }

    /**
     * Only a body that parses as JSON with code 200 counts as success. A null response, a null
     * body, an unparsable body or any other code asks for a retry.
     */
    public boolean needRetry(HttpClient.HttpResponse result) {
        if (result == null || result.body == null) {
            return true;
        }

        try {
            JSONObject root = new JSONObject(result.body);
            if (root.optInt(CODE_KEY) == 200) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void onFileUploadSuccess(AbsFileEvent event) {

    }

    /**
     * Default failure handling: increment the event's file retry count and schedule uploadAllFile
     * with the shortest tracker delay.
     */
    public void onFileUploadFail(AbsFileEvent event) {
        event.markFileRetry();
        markNextRetryFile();
    }

    /**
     * Sends a last report before setting released, so events already tracked are still flushed.
     * Later addEvent calls are dropped.
     */
    public void release() {
        report();
        released = true;
    }

    /**
     * If no tracker has events, the method returns from inside the try and skips both the log and
     * checkRetry. Any exception while building or posting leaves result null, which checkRetry
     * treats as a failure.
     */
    public void report() {
        HttpClient.HttpResponse result = null;
        int reportLen = -1;
        try {
            Object entity = createEntityJson();
            JSONObject common = createCommonJson();
            if (entity == null) {
                return;
            }

            JSONObject report = new JSONObject();
            report.putOpt("common", common);
            report.put("event", entity);
            // reportLen stays -1 in the log when the exception happened before this point.
            reportLen = report.toString().length();

            result = httpPost(report);
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogger.error(reportComponent.getSdkType(), logTag(), "reporter exception : " + Log.getStackTraceString(e));
        }

        ReportLogger.info(reportComponent.getSdkType(), logTag(), "reporter, len : " + reportLen + " , result :" + (result == null ? " null " : result));

        checkRetry(result);
    }

    /**
     * Replaces all trackers; a null argument leaves the map empty.
     */
    public void setupTrackers(HashMap<Class, AbsEventTracker> trackers) {
        trackerMap.clear();
        if (trackers != null) {
            trackerMap.putAll(trackers);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Resets released and clears every tracker, so a new monitoring run starts without earlier
     * events.
     */
    public void startMonitor() {
        released = false;
        for (Map.Entry<Class, AbsEventTracker> entry : trackerMap.entrySet()) {
            AbsEventTracker tracker = entry.getValue();
            tracker.clear();
        }
    }

    public abstract String tag();

    /**
     * Handler task whose due time is also its key in a retry array. A null action makes it do
     * nothing.
     */
    public static class RetryTask implements Runnable {
        public long innerExecuteTime;
        public Runnable innerAction;

        public RetryTask(long innerExecuteTime, Runnable action) {
            this.innerExecuteTime = innerExecuteTime;
            this.innerAction = action;
        }

        @Override
        public void run() {
            if (innerAction == null) {
                return;
            }

            innerAction.run();
        }
    }
}
