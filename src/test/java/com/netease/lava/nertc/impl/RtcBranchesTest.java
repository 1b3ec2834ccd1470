package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cloud.Cloud;

/** The rules the RTC jobs rest on: join failures, reconnecting, live-task codes, bad arguments and permissions. */
public class RtcBranchesTest extends RtcCloudTest {

    @Test
    public void joinFailsWithTheChannelServersCode() {
        assertEquals(0, rtc.joinChannel("not-the-meetings-token", "room-b1", 11));
        await("onJoinChannel[403, ");
        await("onConnectionStateChanged[5, 10]");
        // a server that answers something else: its code passes through
        System.setProperty("cloud.server", "http://127.0.0.1:" + port + "/elsewhere");
        assertEquals(0, rtc.joinChannel(null, "room-b1", 11));
        await("onJoinChannel[404, ");
        // no server answers
        Cloud.stop();
        assertEquals(0, rtc.joinChannel(null, "room-b1", 11));
        await("onJoinChannel[408, ");
    }

    @Test
    public void lostRoomIsRejoinedAndGivenUpAfterTheRetries() throws Exception {
        join("room-b2", 11);
        Cloud.stop();
        Thread.sleep(1000);
        Cloud.start(port);
        await("onConnectionStateChanged[4, 8]");
        await("onReconnectingStart[]");
        await("onReJoinChannel[0, ");
        await("onConnectionStateChanged[3, 7]");
        Cloud.stop();
        await("onDisconnect[30204]");
    }

    @Test
    public void liveTaskCodesOfTheRoomServerBecomeLocalCodes() {
        assertEquals(-700, rtc.addLiveStreamTask(task("t1", "rtmp://live/a", 11), recorder(AddLiveTaskCallback.class)));
        join("room-b3", 11);
        assertEquals(0, rtc.removeLiveStreamTask("t0", recorder(DeleteLiveTaskCallback.class)));
        await("onDeleteLiveStreamTask[t0, 1404]");
        assertEquals(0, rtc.updateLiveStreamTask(task("t0", "rtmp://live/a", 11), recorder(UpdateLiveTaskCallback.class)));
        await("onUpdateLiveStreamTask[t0, 1404]");
        assertEquals(0, rtc.addLiveStreamTask(task("t1", "rtmp://live/a", 11), recorder(AddLiveTaskCallback.class)));
        await("onAddLiveStreamTask[t1, 0]");
        assertEquals(0, rtc.addLiveStreamTask(task("t1", "rtmp://live/b", 11), recorder(AddLiveTaskCallback.class)));
        await("onAddLiveStreamTask[t1, 1417]");
    }

    @Test
    public void emptyChannelOrUidIsRefusedAndMediaWithoutPermissionIsNotSent() throws Exception {
        assertEquals(-400, rtc.joinChannel(null, "", 11));
        assertEquals(-400, rtc.joinChannel(null, "room-b4", 0));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        join("room-b4", 11);
        assertEquals(30011, rtc.enableLocalVideo(true));
        JsonObject other = remoteJoin("room-b4", 22);
        JsonObject self = Cloud.call(new Cloud.Call("/nrtc/media/room", Collections.emptyMap(), other))
                .getAsJsonObject("ret").getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals(11, self.get("uid").getAsLong());
        assertEquals(0, self.get("audio").getAsInt());
        assertEquals(0, self.get("video").getAsInt());
    }
}
