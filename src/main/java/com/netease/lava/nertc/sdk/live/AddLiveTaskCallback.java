/*
 * Reports the result code of adding the push-stream task with this id.
 */
package com.netease.lava.nertc.sdk.live;

public interface AddLiveTaskCallback {
    void onAddLiveStreamTask(String taskId, int errCode);
}
