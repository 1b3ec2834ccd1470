/*
 * Sends one add, update or remove call for a live stream task to a room server. It POSTs a JSON
 * body with a token header and turns the reply into a Result whose code is remapped.
 */
package com.netease.lava.nertc.impl.live;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.http.HttpStack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamTaskActionRequest {
    public final static int TIME_OUT = 10000;
    public String token;
    public String body;
    public long cid;
    public final String url;

    public LiveStreamTaskActionRequest(String token, long cid, String body, Action action) {
        this.token = token;
        this.body = body;
        this.cid = cid;
        // The URL is fixed at construction from the cloud.server system property (or the default
        // host), the cid and the action path, so later changes to the cid field do not change
        // where the request goes.
        this.url     = System.getProperty("cloud.server", "https://roomserver.example") + "/v2/sdk/rooms/" + cid + "/" + action.path;
    }

    /**
     * Blocks the calling thread until HttpStack.doPost returns, with TIME_OUT passed as its
     * timeout. A null body throws NullPointerException.
     */
    public Result request() {

        final Map<String, String> headers = new HashMap<>();
        headers.put("Token", token);
        headers.put("Content-Type", "application/json;charset=utf-8");
        HttpStack.HttpStackResponse response = HttpStack.doPost(url, headers, body.getBytes(), TIME_OUT);

        Result result = new Result();
        // 1417 is the result whenever there is no response, an empty reply, or JSON that cannot be
        // parsed. In those cases msg stays null.
        result.code = 1417;
        if (null != response && !StringUtils.isEmpty(response.result)) {
            try {
                JSONObject json = new JSONObject(response.result);
                // Reply codes are remapped. 200 becomes 0, 500 becomes 1500, and 400 to 404 get
                // 1000 added (403 becomes 1403). Any other code, or a missing code (read as -1),
                // becomes 1417.
                result.code = json.optInt("code", -1);
                if (result.code == 200) { //ok
                    result.code = 0;
                } else if (result.code == 500) {
                    result.code = 1500;
                } else if (result.code >= 400 && result.code <= 404) {
                    result.code += 1000;
                } else {
                    result.code = 1417;
                }
                result.msg = json.optString("errmsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static class Result {
        public int code;
        public String msg;

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /**
     * Each action's path is appended after the room id in the request URL.
     */
    public enum Action {
        ADD_TASK("tasks"), //添加转推流任务
        UPDATE_TASK("task/update"), //更新转推流任务
        REMOVE_TASK("tasks/delete"); //移除转推流任务

        public String path;
        Action(String path) {
            this.path = path;
        }
    }
}
