/*
 * Serialises add, update and remove requests for live-stream tasks so that requests sharing a task
 * id run one at a time, in arrival order, on the shared misc handler thread. Each entry method
 * validates its inputs, wraps the server request in a TaskRunnable, appends it to that id's list
 * in sRunnableMap and reports an API event whose id is stored on the runnable. Only the head of a
 * list is posted; when it completes, its handler reports a callback event, removes it and posts
 * the new head. User callbacks are delivered on the main looper, and queued consecutive updates
 * are collapsed so only the newest is sent.
 */
package com.netease.lava.nertc.impl.live;

import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.APICallback;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamLayout;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamUserTranscoding;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTaskHelper {
    public static final String TAG = "LiveTaskHelper";

    /**
     * Per-task-id queue: element 0 is the runnable already posted to the misc handler (or
     * running), and later elements wait for it to finish. Every read and write is synchronized on
     * this map.
     */
    public static final HashMap<String, List<TaskRunnable>> sRunnableMap = new HashMap<>();

    /**
     * Main-looper handler used only to deliver results to user callbacks.
     */
    public static Handler sUiHandler = new Handler(Looper.getMainLooper());

    /**
     * The head lookup and the append share one lock, so two callers cannot both see an empty list
     * and both post. When a head already exists the runnable just waits in the list and true is
     * returned; false comes only from a failed handler post.
     */
    public static boolean postRequestTask(String taskId, TaskRunnable runnable) {
        TaskRunnable head;
        synchronized (sRunnableMap) {
            head = findOldestRunnableById(taskId);
            addRunnableToMap(taskId, runnable);
        }
        if (head == null) {
            return postRunnable(runnable);
        } else {
            // Only updates are merged; adds and removes stay queued in order so their effects are
            // not reordered.
            if (runnable.taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                mergeUpdateTask(taskId, runnable);
            }
            logD("pending task , task id : " + taskId);
        }
        return true;
    }

    /**
     * Collects the contiguous run of UPDATE_TASK entries around input, never including index 0.
     * Example: list [A(add, posted), U1, U2, U3=input] gives index 3; the backward loop takes U2
     * then U1 (prepending keeps order), the forward loop takes U3, so updateTasks = [U1, U2, U3].
     * U1 and U2 are removed, leaving [A, U3], and their callbacks receive 1301.
     */
    public static void mergeUpdateTask(String taskId, TaskRunnable input) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> list = sRunnableMap.get(taskId);
            if (list == null || list.isEmpty()) {
                return;
            }
            // -1 when input is no longer in the list, for instance after it was already merged
            // away.
            int index = list.indexOf(input);
            if (index == -1) {
                return;
            }
            List<TaskRunnable> updateTasks = new ArrayList<>();
            // Stops at 1 because index 0 is already posted to the handler and can no longer be
            // withdrawn.
            for (int i = index - 1; i >= 1; i--) {
                if (list.get(i).taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                    updateTasks.add(0, list.get(i));
                } else {
                    break;
                }
            }
            // Input was just appended, so in practice this picks up input itself and stops at the
            // end of the list.
            for (; index < list.size(); index++) {
                if (list.get(index).taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                    updateTasks.add(list.get(index));
                } else {
                    break;
                }
            }
            // A lone update has nothing to merge with.
            if (updateTasks.size() <= 1) {
                return;
            }

            // 移除被合并的更新任务（保留最后一个），之后在主线程反馈给用户
            logD("remove update tasks : " + updateTasks.subList(0, updateTasks.size() - 1));
            // The last element is kept, so the newest task info is what reaches the server.
            list.removeAll(updateTasks.subList(0, updateTasks.size() - 1));
            // The superseded callbacks are posted to run later on the main thread rather than
            // invoked while the map lock is held.
            sUiHandler.post(() -> {
                for (int i = 0; i < updateTasks.size() - 1; i++) {
                    TaskRunnable runnable = updateTasks.get(i);
                    if (runnable.callback instanceof UpdateLiveTaskCallback) {
                        ((UpdateLiveTaskCallback) runnable.callback).onUpdateLiveStreamTask(runnable.taskId, 1301);
                    }
                }
            });

        }
    }

    /**
     * Logs only when both SystemUtils checks on the application context pass; otherwise the
     * message is dropped.
     */
    public static void logD(String s) {
        if (SystemUtils.isAppDebug(GlobalRef.applicationContext) &&
                SystemUtils.isHostLava(GlobalRef.applicationContext)) {
            Trace.i(TAG, s);
        }

    }

    /**
     * Handler.post returns false when the target looper is exiting, which the entry methods turn
     * into a -1 result.
     */
    public static boolean postRunnable(Runnable runnable) {
        return SharedThread.getMisc().getHandler().post(runnable);
    }

    /**
     * Returns the current head of the id's list, or null if the id has no list or it is empty.
     * Nesting inside a caller's lock is fine because Java monitors are reentrant.
     */
    public static TaskRunnable findOldestRunnableById(String taskId) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> list = sRunnableMap.get(taskId);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
            return null;
        }
    }

    /**
     * Lists are created lazily on the first request for an id.
     */
    public static void addRunnableToMap(String taskId, TaskRunnable runnable) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> list = sRunnableMap.get(taskId);
            if (list == null) {
                list = new ArrayList<>();
                sRunnableMap.put(taskId, list);
            }
            list.add(runnable);
        }
    }

    // 清理没有待执行任务的条目
    public static void clear() {
        // Lists emptied by runnableFinished stay in the map until this pass removes them.
        synchronized (sRunnableMap) {
            Iterator<Map.Entry<String, List<TaskRunnable>>> iterator = sRunnableMap.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue().isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Called by each completion handler on the misc thread. The finished runnable is removed and
     * the new head read under the lock, but posting happens outside it; if the id has no list, it
     * logs and posts nothing.
     */
    public static void runnableFinished(TaskRunnable runnable, String taskId) {
        TaskRunnable next;
        synchronized (sRunnableMap) {
            List<TaskRunnable> list = sRunnableMap.get(taskId);
            if (list == null || list.isEmpty()) {
                Trace.e(TAG, "taskFinished ,  but not found in map , task id : " + taskId);
                return;
            }
            list.remove(runnable);

            // 执行下一个任务
            next = findOldestRunnableById(taskId);
        }

        if (next != null) {
            postRunnable(next);
        }
    }

    /**
     * Returns true when the token is null or empty, meaning the request must not be sent.
     */
    public static boolean tokenInvalid(String roomServerToken) {
        if (StringUtils.isEmpty(roomServerToken)) {
            Trace.e(TAG, "room server token empty");
            return true;
        }
        return false;
    }

    /**
     * A channel id of 0 is treated as invalid.
     */
    public static boolean cidInvalid(long cid) {
        logD("channelId : " + cid);
        if (cid == 0) {
            Trace.e(TAG, "cid  is 0");
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and only the first failure is logged. In video mode the first entry of
     * userTranscodingList must push video, e.g. a list whose first user has videoPush false is
     * rejected.
     */
    public static boolean taskInfoInvalid(NERtcLiveStreamTaskInfo taskInfo) {
        String object = null;
        if (taskInfo == null) {
            object = "task info is null";
        } else if (StringUtils.isEmpty(taskInfo.taskId)) {
            object = "taskInfo id is empty";
        } else if (StringUtils.isEmpty(taskInfo.url)) {
            object = "taskInfo url is empty";
        } else if (taskInfo.layout == null) {
            object = "taskInfo layout is null";
        } else if (taskInfo.layout.userTranscodingList == null || taskInfo.layout.userTranscodingList.isEmpty()) {
            object = "layout userTranscodingList is empty";
        } else if (taskInfo.liveMode == NERtcLiveStreamTaskInfo.NERtcLiveStreamMode.kNERtcLsModeVideo &&
                !taskInfo.layout.userTranscodingList.get(0).videoPush) {
            object = "video model , but first user disable video";
        }
        if (object != null) {
            Trace.e(TAG, object);
            return true;
        }
        return false;
    }

    /**
     * 添加ak录制推流任务
     *
     * @param errCode             错误码。 0 表示成功，非0表示失败。
     * @param roomToken           用户token。
     * @param channelId           频道ID。
     * @param taskInfo            录制、推流任务配置信息。
     * @param addLiveTaskCallback AK任务回调
     */
    public static synchronized int addLiveStreamTask(int errCode, String roomToken, long channelId,
                                        NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        TaskRunnable runnable = null;
        // Stays -1 when validation fails or posting fails; a non-zero errCode from the caller is
        // returned unchanged and no request is queued.
        int code = -1;
        if (errCode != 0) {
            code = errCode;
        } else if (!(tokenInvalid(roomToken) || cidInvalid(channelId) || taskInfoInvalid(taskInfo))) {
            // run() executes on the misc thread, sends the request and hands the server result
            // code to onAddLiveStreamTask, which dequeues this runnable.
            runnable = new TaskRunnable(taskInfo.taskId, LiveStreamTaskActionRequest.Action.ADD_TASK, addLiveTaskCallback) {
                @Override
                public void run() {
                    String json = convertTaskInfoToJson(taskInfo);
                    logD("add task : " + json);
                    LiveStreamTaskActionRequest.Result result = new LiveStreamTaskActionRequest(roomToken, channelId, json,
                            LiveStreamTaskActionRequest.Action.ADD_TASK).request();
                    logD("add task  : " + result);
                    onAddLiveStreamTask(this, taskInfo, addLiveTaskCallback, result.code);
                }
            };
            if (postRequestTask(taskInfo.taskId, runnable)) {
                code = 0;
            } else {
                Trace.e(TAG, "addLiveStreamTask ,  but post err , task id : " + taskInfo.taskId);
            }
        }

        // The event is reported for every outcome; a null taskInfo is reported with a null task
        // id.
        long requestId = reportApiEvent("addLiveStreamTask", code, taskInfo == null ? null : taskInfo.taskId);
        if (runnable != null) {
            // The runnable may already be running, but its completion handler synchronizes on this
            // class, and this method holds that lock, so the id set here is visible before the
            // callback event is reported.
            runnable.setRequestId(requestId);
        }
        return code;
    }

    /**
     * Order matters: report the callback event, dequeue and post the next request, then deliver
     * the code to the user on the main thread.
     */
    public static void onAddLiveStreamTask(TaskRunnable runnable, NERtcLiveStreamTaskInfo taskInfo,
                                           AddLiveTaskCallback callback, int code) {
        synchronized (LiveTaskHelper.class) {
            reportCallbackEvent(runnable.getRequestId(), "onAddLiveStreamTask", code);
        }
        runnableFinished(runnable, taskInfo.taskId);
        if (callback == null) {
            return;
        }

        sUiHandler.post(() -> {
            callback.onAddLiveStreamTask(taskInfo.taskId, code);
        });
    }

    /**
     * Builds the request body from taskInfo; a JSONException is printed and whatever was built so
     * far is returned.
     */
    public static String convertTaskInfoToJson(NERtcLiveStreamTaskInfo taskInfo) {
        JSONObject taskInfoJson = new JSONObject();
        try {
            // putOpt skips null values, so a null taskId or url leaves the key out rather than
            // failing.
            taskInfoJson.putOpt("version", 1);
            taskInfoJson.putOpt("hostUid", GlobalRef.localUid);
            taskInfoJson.putOpt("taskId", taskInfo.taskId);
            taskInfoJson.putOpt("record", taskInfo.serverRecordEnabled);
            taskInfoJson.putOpt("streamUrl", taskInfo.url);
            NERtcLiveStreamLayout layoutInfo = taskInfo.layout;
            JSONObject layout = new JSONObject();
            JSONObject canvas = new JSONObject();
            canvas.put("width", layoutInfo.width);
            canvas.put("height", layoutInfo.height);
            canvas.put("color", layoutInfo.backgroundColor);
            layout.put("canvas", canvas);
            if (layoutInfo.backgroundImg != null) {
                JSONArray images = new JSONArray();
                JSONObject backgroundImage = new JSONObject();
                backgroundImage.put("url", layoutInfo.backgroundImg.url);
                // A non-positive image size falls back to the canvas size, e.g. canvas 1280x720
                // with image width 0 sends width 1280.
                backgroundImage.put("width",
                        layoutInfo.backgroundImg.width > 0 ? layoutInfo.backgroundImg.width : layoutInfo.width);
                backgroundImage.put("height",
                        layoutInfo.backgroundImg.height > 0 ? layoutInfo.backgroundImg.height : layoutInfo.height);
                backgroundImage.put("x", layoutInfo.backgroundImg.x);
                backgroundImage.put("y", layoutInfo.backgroundImg.y);
                backgroundImage.put("adaption", 1);
                images.put(backgroundImage);
                layout.put("images", images);
            }

            JSONArray users = new JSONArray();
            for (NERtcLiveStreamUserTranscoding userTranscoding : layoutInfo.userTranscodingList) {
                // Users pushing neither audio nor video are left out of the users array.
                if (!userTranscoding.audioPush && !userTranscoding.videoPush) {
                    continue;
                }
                JSONObject user = new JSONObject();
                user.put("uid", userTranscoding.uid);
                user.put("width", userTranscoding.width);
                user.put("height", userTranscoding.height);
                user.put("x", userTranscoding.x);
                user.put("y", userTranscoding.y);
                user.put("pushAudio", userTranscoding.audioPush);
                user.put("pushVideo", userTranscoding.videoPush);
                // Sent as the enum ordinal, so reordering the adaption enum changes the wire
                // value.
                user.put("adaption", userTranscoding.adaption.ordinal());

                users.put(user);
            }

            layout.put("users", users);
            taskInfoJson.put("layout", layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskInfoJson.toString();
    }

    /**
     * 更新ak录制推流任务
     *
     * @param errCode                错误码。 0 表示成功，非0表示失败。
     * @param roomToken              用户token。
     * @param channelId              频道ID。
     * @param taskInfo               录制、推流任务配置信息。
     * @param updateLiveTaskCallback ak更新任务回调
     */
    public static synchronized int updateLiveStreamTask(int errCode, String roomToken, long channelId,
                                           NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        // Same flow as addLiveStreamTask, but the queued runnable may be merged away before it
        // runs.
        int code = -1;
        TaskRunnable runnable = null;
        if (errCode != 0) {
            code = errCode;
        } else if (!(tokenInvalid(roomToken) || cidInvalid(channelId) || taskInfoInvalid(taskInfo))) {
            // If a later update for the same id is queued while this one still waits, this
            // runnable is removed and its callback gets 1301 instead of a server result.
            runnable = new TaskRunnable(taskInfo.taskId, LiveStreamTaskActionRequest.Action.UPDATE_TASK, updateLiveTaskCallback) {
                @Override
                public void run() {
                    String json = convertTaskInfoToJson(taskInfo);
                    logD("update task : " + json);
                    LiveStreamTaskActionRequest.Result result = new LiveStreamTaskActionRequest(roomToken, channelId, json,
                            LiveStreamTaskActionRequest.Action.UPDATE_TASK).request();
                    logD("update task  : " + result);
                    onUpdateLiveStreamTask(this, taskInfo, updateLiveTaskCallback, result.code);
                }
            };
            if (postRequestTask(taskInfo.taskId, runnable)) {
                code = 0;
            } else {
                Trace.e(TAG, "updateLiveStreamTask ,  but post err , task id : " + taskInfo.taskId);
            }
        }

        long requestId = reportApiEvent("updateLiveStreamTask", code, taskInfo == null ? null : taskInfo.taskId);
        if (runnable != null) {
            runnable.setRequestId(requestId);
        }
        return code;
    }

    public static void onUpdateLiveStreamTask(TaskRunnable runnable, NERtcLiveStreamTaskInfo taskInfo,
                                              UpdateLiveTaskCallback callback, int code) {

        synchronized (LiveTaskHelper.class) {
            // Same lock as updateLiveStreamTask, so the request id is set before it is read here.
            reportCallbackEvent(runnable.getRequestId(), "onUpdateLiveStreamTask", code);
        }
        runnableFinished(runnable, taskInfo.taskId);
        if (callback == null) {
            return;
        }

        sUiHandler.post(() -> {
            callback.onUpdateLiveStreamTask(taskInfo.taskId, code);
        });
    }

    /**
     * 取消ak录制推流任务
     *
     * @param errCode            错误码。 0 表示成功，非0表示失败。
     * @param roomToken          用户token。
     * @param channelId          频道ID。
     * @param taskId             录制、推流任务 ID。
     * @param updateLiveTaskCallback    ak取消任务回调
     */
    public static synchronized int removeLiveStreamTask(int errCode, String roomToken, long channelId,
                                           String taskId, DeleteLiveTaskCallback updateLiveTaskCallback) {
        TaskRunnable runnable = null;
        int code = -1;
        // Only the token, channel id and a non-empty task id are checked; the empty branch leaves
        // code at -1.
        if (errCode == 0) {
            if (tokenInvalid(roomToken) || cidInvalid(channelId) || StringUtils.isEmpty(taskId)) {

            } else {
                runnable = new TaskRunnable(taskId, LiveStreamTaskActionRequest.Action.REMOVE_TASK, updateLiveTaskCallback) {
                    @Override
                    public void run() {
                        // The remove request body carries only the task id.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("taskId", taskId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String json = jsonObject.toString();
                        logD("remove task : " + json);
                        LiveStreamTaskActionRequest.Result result = new LiveStreamTaskActionRequest(roomToken, channelId, json,
                                LiveStreamTaskActionRequest.Action.REMOVE_TASK).request();
                        logD("remove task : " + result);
                        onRemoveLiveTaskCallback(this, taskId, updateLiveTaskCallback, result.code);
                    }
                };
                if (postRequestTask(taskId, runnable)) {
                    code = 0;
                } else {
                    Trace.e(TAG, "removeLiveStreamTask ,  but post err , task id : " + taskId);
                }
            }
        } else {
            code = errCode;
        }
        // taskId is reported as given; reportApiEvent maps null to a placeholder string.
        long requestId = reportApiEvent("removeLiveStreamTask", code, taskId);
        if (runnable != null) {
            runnable.setRequestId(requestId);
        }
        return code;
    }

    /**
     * Reported under the event name onDeleteLiveStreamTask, matching the user callback rather than
     * this method's name.
     */
    public static void onRemoveLiveTaskCallback(TaskRunnable runnable, String taskId,
                                                DeleteLiveTaskCallback callback, int code) {
        synchronized (LiveTaskHelper.class) {
            reportCallbackEvent(runnable.getRequestId(), "onDeleteLiveStreamTask", code);
        }
        runnableFinished(runnable, taskId);

        if (callback == null) {
            return;
        }

        sUiHandler.post(() -> {
            callback.onDeleteLiveStreamTask(taskId, code);
        });
    }

    /**
     * Returns the id assigned by PluginManager, which the caller stores on the runnable for the
     * later callback event. Update calls have frequency limiting disabled on their event.
     */
    public static long reportApiEvent(String api, int code, String taskId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("taskId", taskId == null ? "null-value" : taskId);
        AbsFrequencyEvent event = new ApiEvent(api, code, map);
        if ("updateLiveStreamTask".equals(api)) {
            event.setDisableFrequency(true);
        }
        return PluginManager.reportEvent(event);
    }

    /**
     * A non-positive request id means no API event id was recorded, so no callback event is sent.
     */
    public static void reportCallbackEvent(long requestId, String api, int code) {
        if (requestId <= 0) {
            return;
        }
        PluginManager.reportEvent(new CallbackEvent(api, requestId, code, null));
    }

    /**
     * Queue entry carrying the task id, action and an untyped callback; mergeUpdateTask uses the
     * action to find updates and casts the callback to UpdateLiveTaskCallback. The request id
     * comes from APICallback.
     */
    public static class TaskRunnable extends APICallback implements Runnable {
        public String taskId;
        public LiveStreamTaskActionRequest.Action taskAction;
        public Object callback;

        public TaskRunnable(String taskId, LiveStreamTaskActionRequest.Action action, Object callback) {
            this.taskId = taskId;
            taskAction = action;
            this.callback = callback;
        }

        /**
         * Empty here; each entry method supplies the real request body in an anonymous subclass.
         */
        @Override
        public void run() {

        }

        /**
         * Used in the merge log output; reads taskAction.path, so taskAction must be non-null.
         */
        @Override
        public String toString() {
            return "TaskRunnable{" +
                    "taskId ='" + taskId + '\'' +
                    ", action =" + taskAction.path +
                    '}';
        }
    }
}
