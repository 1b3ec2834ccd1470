/*
 * Reports the result code of deleting the push-stream task with this id.
 */
package com.netease.lava.nertc.sdk.live;

public interface DeleteLiveTaskCallback {
    void onDeleteLiveStreamTask(String taskId, int errCode);
}
