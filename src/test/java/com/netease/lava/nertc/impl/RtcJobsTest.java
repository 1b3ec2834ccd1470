/*
 * Runs each engine feature end to end. A test drives the engine through NERtcEx, then checks the
 * outcome either in the recorded callbacks, via await, or in the cloud room as a second client
 * added by remoteJoin sees it. seen and awaitSeen read the room server's view of a user, which is
 * how muting, stopping and the video profile are checked. Some tests read engine fields through a
 * cast to NERtcImpl. The upload tests release the engine, then look for the event in the server's
 * reports.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.google.gson.JsonObject;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cloud.Cloud;

/** One test per RTC job, through NERtcEx on the engine stand-in and the cloud. */
public class RtcJobsTest extends RtcCloudTest {

    /** The state the room shows of a user to another one: {audio, video, profile}. */
    private static int[] seen(JsonObject viewer, long uid) {
        // Queries the room endpoint with the viewer's cid, uid and token, then scans the users
        // array for uid. A null result means the room does not list that user.
        for (com.google.gson.JsonElement e : Cloud.call(new Cloud.Call("/nrtc/media/room", java.util.Collections.emptyMap(), viewer))
                .getAsJsonObject("ret").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("uid").getAsLong() == uid) {
                return new int[]{u.get("audio").getAsInt(), u.get("video").getAsInt(), u.get("profile").getAsInt()};
            }
        }
        return null;
    }

    private static void awaitSeen(JsonObject viewer, long uid, int audio, int video) throws InterruptedException {
        int[] s = null;
        // Up to 100 reads, 50 ms apart. The last state read goes into the failure message.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            s = seen(viewer, uid);
            // Profile is not compared here; callers check it separately through seen()[2].
            if (s != null && s[0] == audio && s[1] == video) {
                return;
            }
        }
        throw new AssertionError("room shows " + (s == null ? "no user" : s[0] + "/" + s[1]));
    }

    @Test
    public void initGivesAnEngineAgainAfterRelease() throws Exception {
        join("room-j1a", 11);
        JsonObject other = remoteJoin("room-j1a", 22);
        // Audio 1 and video 0: a freshly joined engine shows audio on and video stopped.
        awaitSeen(other, 11, 1, 0);
        rtc.release();
        // After release the engine refuses calls, and the test expects -500 from joinChannel.
        assertEquals(-500, rtc.joinChannel(null, "room-j1", 11));
        rtc.init(RuntimeEnvironment.getApplication(), "app-key", recorder(NERtcCallbackEx.class), null);
        // Release alone removed user 11 from the room, without any call to leaveChannel.
        assertEquals(null, seen(other, 11));
        join("room-j1", 11);
    }

    @Test
    public void joinPutsTheUserInTheRoomAndLeaveTakesItOut() throws Exception {
        join("room-j2", 11);
        // Connection state callbacks are checked by their numbers: [3, 6] after the join and [1,
        // 1] after the leave.
        await("onConnectionStateChanged[3, 6]");
        JsonObject other = remoteJoin("room-j2", 22);
        awaitSeen(other, 11, 1, 0);
        assertEquals(0, rtc.leaveChannel());
        await("onLeaveChannel[0]");
        await("onConnectionStateChanged[1, 1]");
        // The room sees the leave asynchronously, so this polls for up to 5 seconds before the
        // final assertion.
        for (int i = 0; i < 100 && seen(other, 11) != null; i++) {
            Thread.sleep(50);
        }
        assertEquals(null, seen(other, 11));
    }

    @Test
    public void localAudioIsMutedStoppedAndRouted() throws Exception {
        assertEquals(0, rtc.setAudioProfile(2, 1));
        join("room-j3", 11);
        JsonObject other = remoteJoin("room-j3", 22);
        awaitSeen(other, 11, 1, 0);
        assertEquals(0, rtc.muteLocalAudioStream(true));
        // Muting shows as audio 2 and disabling local audio as 0, the same codes remoteState
        // sends.
        awaitSeen(other, 11, 2, 0);
        assertEquals(0, rtc.enableLocalAudio(false));
        awaitSeen(other, 11, 0, 0);
        // await scans the whole list, so this callback may have arrived before this line.
        await("onAudioDeviceChanged[0]");
        assertEquals(0, rtc.setSpeakerphoneOn(false));
        // Speakerphone off is reported as device 2, and turning it on again as 0.
        await("onAudioDeviceChanged[2]");
        assertEquals(0, rtc.setSpeakerphoneOn(true));
        await("onAudioDeviceChanged[0]");
    }

    @Test
    public void localVideoIsSentWithItsProfileAndTheCameraControlled() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only one camera is registered in Robolectric's camera shadow, a front camera with index
        // 0.
        ShadowCamera.addCameraInfo(0, front);
        NERtcVideoConfig config = new NERtcVideoConfig();
        // Profile 3 is what the room must later report as this user's profile, checked through
        // seen()[2].
        config.videoProfile = 3;
        assertEquals(0, rtc.setLocalVideoConfig(config));
        assertEquals(0, rtc.setupLocalVideoCanvas(new NERtcVideoView(RuntimeEnvironment.getApplication())));
        assertEquals(0, rtc.startVideoPreview());
        assertEquals(0, rtc.enableLocalVideo(true));
        join("room-j4", 11);
        JsonObject other = remoteJoin("room-j4", 22);
        awaitSeen(other, 11, 1, 1);
        assertEquals(3, seen(other, 11)[2]);
        assertEquals(0, rtc.setCameraFocusPosition(0.5f, 0.5f));
        await("onCameraFocusChanged[");
        assertEquals(0, rtc.muteLocalVideoStream(true));
        awaitSeen(other, 11, 1, 2);
        assertEquals(0, rtc.switchCamera());
        // With only one camera registered, the test expects switchCamera to be followed by
        // onError[50305].
        await("onError[50305]");
    }

    @Test
    public void remoteUsersArriveWithTheirMediaAndAreSubscribed() throws Exception {
        join("room-j5", 11);
        JsonObject other = remoteJoin("room-j5", 22);
        await("onUserJoined[22]");
        await("onUserAudioStart[22]");
        await("onUserVideoStart[22, 1]");
        // Audio is subscribed without an explicit call here; compare the test that turns
        // KEY_AUTO_SUBSCRIBE_AUDIO off.
        assertTrue(((NERtcImpl) rtc).mUserSparseArray.get(22).isAudioSubscribed);
        assertEquals(0, rtc.setupRemoteVideoCanvas(new NERtcVideoView(RuntimeEnvironment.getApplication()), 22));
        assertEquals(0, rtc.subscribeRemoteVideoStream(22, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true));
        // Setting audio 2 and video 0 on the remote client must surface as an audio mute and a
        // video stop for user 22.
        remoteState(other, 2, 0);
        await("onUserAudioMute[22, true]");
        await("onUserVideoStop[22]");
        Cloud.call(new Cloud.Call("/nrtc/media/leave", java.util.Collections.emptyMap(), other));
        await("onUserLeave[22, 0]");
    }

    @Test
    public void statsRoundsAndVolumesReachTheObservers() throws Exception {
        NERtcStatsObserver recorded = recorder(NERtcStatsObserver.class);
        // the remote users' stats are recorded as their uids
        rtc.setStatsObserver((NERtcStatsObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NERtcStatsObserver.class}, (proxy, method, args) -> {
                    // Calls whose name does not start with onRemote, or whose first argument is
                    // not an array, go to the recorder unchanged. Remote stats arrays are recorded
                    // as their uids, each followed by a space, so one user 22 gives
                    // "onRemoteAudioStats[22 ]".
                    if (!method.getName().startsWith("onRemote") || !(args[0] instanceof Object[])) {
                        return method.invoke(recorded, args);
                    }
                    StringBuilder uids = new StringBuilder();
                    for (Object stats : (Object[]) args[0]) {
                        // uid is read by reflection as a public long field of each stats object.
                        uids.append(stats.getClass().getField("uid").getLong(stats)).append(' ');
                    }
                    events.add(method.getName() + "[" + uids + "]");
                    return null;
                }));
        assertEquals(0, rtc.enableAudioVolumeIndication(true, 200));
        join("room-j6", 11);
        remoteJoin("room-j6", 22);
        await("onLocalAudioVolumeIndication[0]");
        await("onRemoteAudioVolumeIndication[");
        await("onRtcStats[");
        await("onLocalAudioStats[");
        await("onRemoteAudioStats[22 ]");
        await("onRemoteVideoStats[22 ]");
        await("onNetworkQuality[");
    }

    /** A WAV file of ms milliseconds (8 kHz, 16 bit, mono). */
    private static String wav(String name, int ms) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Builds the 44-byte RIFF header. Sizes come from 16 bytes per millisecond (8000 samples
        // per second times 2 bytes, divided by 1000). For example, 1200 ms gives 19200 data bytes
        // and a RIFF size of 36 + 19200 = 19236; the byte rate is 16000 and the block align is 2.
        head.put("RIFF".getBytes()).putInt(36 + ms * 16).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(ms * 16);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.write(head.array());
            // The samples are all zeros, so the file is silent.
            out.write(new byte[ms * 16]);
        }
        return f.getPath();
    }

    @Test
    public void mixingLoopsAndEffectsEndWithTheirCallbacks() throws Exception {
        join("room-j7", 11);
        NERtcCreateAudioMixingOption mixing = new NERtcCreateAudioMixingOption();
        mixing.path = wav("song.wav", 1200);
        // With loopCount 2 on a 1200 ms file, the test expects onAudioMixingTimestampUpdate[1000]
        // twice before the state change to 0.
        mixing.loopCount = 2;
        assertEquals(0, rtc.startAudioMixing(mixing));
        await("onAudioMixingTimestampUpdate[1000]");
        await("onAudioMixingTimestampUpdate[1000]");
        await("onAudioMixingStateChanged[0]");
        NERtcCreateAudioEffectOption effect = new NERtcCreateAudioEffectOption();
        effect.path = wav("ding.wav", 200);
        // Effect id 7 must come back in onAudioEffectFinished.
        assertEquals(0, rtc.playEffect(7, effect));
        await("onAudioEffectFinished[7]");
    }

    @Test
    public void liveTaskIsAddedUpdatedAndRemovedOnTheRoomServer() throws Exception {
        join("room-j8", 11);
        NERtcLiveStreamTaskInfo task = task("t1", "rtmp://live/a", 11);
        // Each task callback gets its own recorder, so its results also land in events.
        assertEquals(0, rtc.addLiveStreamTask(task, recorder(AddLiveTaskCallback.class)));
        await("onAddLiveStreamTask[t1, 0]");
        // The expected live stream states are 1 after the add, 2 after the update to a non-RTMP
        // URL and 3 after the remove.
        await("onLiveStreamState[t1, rtmp://live/a, 1]");
        task.url = "http://not-rtmp/b";
        assertEquals(0, rtc.updateLiveStreamTask(task, recorder(UpdateLiveTaskCallback.class)));
        await("onUpdateLiveStreamTask[t1, 0]");
        await("onLiveStreamState[t1, http://not-rtmp/b, 2]");
        assertEquals(0, rtc.removeLiveStreamTask("t1", recorder(DeleteLiveTaskCallback.class)));
        await("onDeleteLiveStreamTask[t1, 0]");
        await("onLiveStreamState[t1, http://not-rtmp/b, 3]");
    }

    @Test
    public void recordingParametersGoIntoTheJoinAndTheAudioDumpIsUploaded() throws Exception {
        NERtcParameters parameters = new NERtcParameters();
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_AUDIO, true);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_MODE, 1);
        // Audio recording on and record mode 1. The join must carry both into mRecordParam and
        // leave video recording off.
        rtc.setParameters(parameters);
        join("room-j9", 11);
        assertTrue(((NERtcImpl) rtc).mRecordParam.isSupportAudioRecord());
        assertFalse(((NERtcImpl) rtc).mRecordParam.isSupportVideoRecord());
        assertEquals(1, ((NERtcImpl) rtc).mRecordParam.getRecordType());
        // Read before release, to compare with the cid of the uploaded dump.
        long cid = ((NERtcImpl) rtc).mChannelId;
        assertEquals(0, rtc.startAudioDump());
        assertEquals(0, rtc.stopAudioDump());
        rtc.release();
        // a started dump is uploaded after release, with the call's channel
        JsonObject dump = reportedEvent("audio_dump");
        assertEquals(cid, dump.get("cid").getAsLong());
        // unzip puts each entry name on its own line, so this match checks for the entry name.
        assertTrue(unzip(dump.get("filename").getAsString()).contains("nertc_audio.dump\n"));
    }

    @Test
    public void autoSubscribeAudioOffLeavesRemoteAudioUnsubscribed() throws Exception {
        NERtcParameters parameters = new NERtcParameters();
        parameters.set(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, false);
        rtc.setParameters(parameters);
        join("room-j10", 11);
        remoteJoin("room-j10", 22);
        await("onUserAudioStart[22]");
        assertFalse(((NERtcImpl) rtc).mUserSparseArray.get(22).isAudioSubscribed);
        assertEquals(0, rtc.subscribeRemoteAudioStream(22, true));
        // An explicit subscribe sets the flag even though automatic subscription is off.
        assertTrue(((NERtcImpl) rtc).mUserSparseArray.get(22).isAudioSubscribed);
    }

    /** The names and texts of the entries of an uploaded zip, each name on a line of its own. */
    private static String unzip(String url) throws Exception {
        String entries = "";
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // On a ZipInputStream, readAllBytes reads only to the end of the current entry,
                // and each entry's text directly follows its name line.
                entries += e.getName() + "\n" + new String(zip.readAllBytes(), "UTF-8");
            }
        }
        return entries;
    }

    @Test
    public void callLogIsUploadedAfterRelease() throws Exception {
        join("room-j11", 11);
        long cid = ((NERtcImpl) rtc).mChannelId;
        rtc.release();
        JsonObject log = reportedEvent("log");
        assertEquals(cid, log.get("cid").getAsLong());
        assertEquals(11, log.get("uid").getAsLong());
        String sdkLog = unzip(log.get("filename").getAsString());
        // The upload must contain an info line for joinChannel tagged NERtcImpl, so it carries
        // this call's log.
        assertTrue(sdkLog, sdkLog.contains("nertc_sdk.log\n") && sdkLog.contains("I/NERtcImpl: joinChannel"));
    }

    @Test
    public void compatConfigIsFetchedCachedAndApplied() throws Exception {
        // the config server moves this device's media server to a closed port: the join then fails there
        JsonObject common = new JsonObject();
        common.addProperty(CompatibleKey.KEY_NET_SERVER_TURN.key, "http://127.0.0.1:9/nrtc/media");
        JsonObject devices = new JsonObject();
        devices.add("common", common);
        Cloud.rtc.compat.add("default", devices);
        // Cache file for app key key-2; its appearance shows that the first init fetched and
        // stored the config.
        File cache = new File(Compat.ensureServerConfigCachePath(RuntimeEnvironment.getApplication(), "key-2"), "official_server_config");
        rtc.release();
        rtc.init(RuntimeEnvironment.getApplication(), "key-2", recorder(NERtcCallbackEx.class), null);
        // Waits up to 5 seconds for the first init to write the cache.
        for (int i = 0; i < 100 && !cache.isFile(); i++) {
            Thread.sleep(50);
        }
        // The server entry is removed before the second init, so the TURN key can then come only
        // from the cache.
        Cloud.rtc.compat.remove("default");
        rtc.release();
        rtc.init(RuntimeEnvironment.getApplication(), "key-2", recorder(NERtcCallbackEx.class), null);
        assertTrue(Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN));
        assertEquals(0, rtc.joinChannel(null, "room-j12", 11));
        // The test expects the join to end with code 30204 at the configured address.
        await("onJoinChannel[30204");
    }
}
