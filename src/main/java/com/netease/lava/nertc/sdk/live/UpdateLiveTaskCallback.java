/*
 * Reports the result code of updating the push-stream task with this id.
 */
package com.netease.lava.nertc.sdk.live;

public interface UpdateLiveTaskCallback {
    void onUpdateLiveStreamTask(String taskId, int errCode);
}
