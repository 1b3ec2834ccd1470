/*
 * Records a feature being switched on or off, such as the microphone, camera or a remote
 * subscription, for the periodic reporter. Both commit overloads turn the boolean into the string
 * 1 or 0 and build the event. extraJson picks the shape of value from the feature name, and
 * uniqueKey joins name, operation, value and uid into one key.
 */
package com.netease.lava.nertc.reporter.function;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionEvent extends AbsEvent {

    public static String FUNCTION_ON_ERROR = "on_error";
    public static String FUNCTION_AUDIO = "set_mic";
    public static String FUNCTION_AUDIO_SUB = "set_audio_sub";
    public static String FUNCTION_VIDEO = "set_camera";
    public static String FUNCTION_VIDEO_SUB = "set_video_sub";

    public static String FUNCTION_VALUE_ON = "1";
    public static String FUNCTION_VALUE_OFF = "0";

    public String name;
    public String operation;
    public String value;
    public Long uid;

    /**
     * This overload leaves uid null. For the two subscription names, the nested value object then
     * holds no uid key, because org.json drops a key that is put with null.
     */
    public static void commit(String name, boolean oper, String value) {
        String operation = oper ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF;
        PluginManager.reportEvent(new FunctionEvent(name, operation, value, null));
    }

    public static void commit(String name, boolean oper, String value, Long uid) {
        String operation = oper ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF;
        PluginManager.reportEvent(new FunctionEvent(name, operation, value, uid));
    }

    public FunctionEvent(String name, String operation, String value, Long uid) {
        this.name = name;
        this.operation = operation;
        this.value = value;
        this.uid = uid;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        jsonObject.put("oper", operation);
        // Audio subscriptions send only the uid inside an object and ignore value. Video
        // subscriptions add value as type, but only when turning on. For example, set_video_sub,
        // on, value 2, uid 7 gives value {uid 7, type 2}, and the same event turned off gives {uid
        // 7}.
        if (FUNCTION_AUDIO_SUB.equals(name)) {
            JSONObject jo = new JSONObject();
            jo.put("uid", uid);
            jsonObject.put("value", jo);
        } else if (FUNCTION_VIDEO_SUB.equals(name)) {
            JSONObject jo = new JSONObject();
            jo.put("uid", uid);
            if (FUNCTION_VALUE_ON.equals(operation)) {
                jo.put("type", value);
            }
            jsonObject.put("value", jo);
        } else if (value != null) {
            jsonObject.put("value", value);
        }
    }

    @Override
    public String uniqueKey() {
        // Concatenation renders a null value as the text null, and a missing uid adds nothing. For
        // example, set_mic, 1, a null value and no uid give set_mic1null.
        return name + operation + value + (uid == null ? "" : uid.toString());
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
