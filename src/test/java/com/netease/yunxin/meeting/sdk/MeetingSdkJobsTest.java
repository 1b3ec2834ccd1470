/*
 * Drives the meeting SDK from initialize onward against a local cloud and a phone controller
 * client, both reached over loopback. setUp clears the SDK's process singletons, starts a new
 * cloud, initialises the SDK, and then points its server URL at this cloud's port. Recorder
 * proxies write every listener call into events. Messages from the TV to the controller pile up in
 * controller.received and are matched by type through the inbox. Most tests run login, then pair,
 * then create or join, then startMeeting in that order, because each step relies on the state the
 * one before it leaves. Waits idle the Robolectric main looper in a loop, so callbacks posted to
 * it run while background threads talk to the cloud.
 */
package com.netease.yunxin.meeting.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.NimCore;
import com.netease.yunxin.meeting.sdk.activity.NEMeetingActivity;
import com.netease.yunxin.meeting.sdk.config.ServerConfig;
import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageManager;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.manager.LoginStatusManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.manager.ServerMessageManager;
import com.netease.yunxin.meeting.sdk.manager.ThreadManager;
import com.netease.yunxin.meeting.sdk.model.PairCodeInfo;
import com.netease.yunxin.meeting.sdk.model.account.AccountRequestModel;
import com.netease.yunxin.meeting.sdk.model.account.AccountResponseModel;
import com.netease.yunxin.meeting.sdk.net.NetworkChangeListener;
import com.netease.yunxin.meeting.sdk.net.NetworkMonitor;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.HttpApi;
import com.netease.yunxin.meeting.sdk.usertrack.UserTrackSDK;
import com.netease.yunxin.meeting.sdk.util.MeetingSDKUtil;
import com.netease.yunxin.meeting.sdk.util.MsicHandler;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.tv.meeting.activity.UpgradeActivity;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;
import com.netease.yunxin.tv.meeting.upgrade.AppUpgradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cloud.Cloud;
import cloud.Controller;

/**
 * The meeting SDK's jobs from NEMeetingSDK.initialize on, against the cloud and the phone controller
 * stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK is initialised by each test, not by the app
public class MeetingSdkJobsTest {

    /**
     * The Robolectric application. The config uses the plain Application class, so no app code
     * initialises the SDK before setUp does.
     */
    private Application app;
    /**
     * The cloud's port for this test, picked freely by Cloud.start(0).
     */
    private int port;
    /**
     * What initialize read from the assets, kept so it can be checked before setUp overwrites it.
     */
    private String assetServerUrl;
    /**
     * Set only by pair() or by the bind test, so it is null in tests that never pair.
     */
    private Controller controller;
    /** listener calls seen, e.g. "onBind[acc1001]" */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** TC messages the controller received and no check has taken yet */
    private final List<JsonObject> inbox = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        // The singletons must be cleared before initialize, so that initialize builds new managers
        // and registers new observers.
        resetSdk();
        // Cleared so that initialize has to fill it from the assets, as useAssetServerConfig asks.
        ServerConfig.privateBaseServerUrl = null;
        // the report SDK too, so that each test reports to its own cloud
        ReportManager.releaseInstance("Meeting");
        UserTrackSDK.mInstance = null;
        NEMeetingSDK.NEMeetingSDKConfig config = new NEMeetingSDK.NEMeetingSDKConfig();
        config.setAppKey("cloud-app-key");
        config.setUseAssetServerConfig(true);
        config.setEnableDebugLog(true); // as the app does: the SDK's log file, which feedback uploads
        config.setLogSize(MeetingSDKUtil.MAX_LOG_SIZE);
        NEMeetingSDK.getInstance().initialize(app, config);
        // the assets name the cloud's usual port; this test's cloud runs on its own port
        assetServerUrl = ServerConfig.privateBaseServerUrl;
        // Must be set after initialize, which fills this field from the assets; setting it before
        // would be overwritten.
        ServerConfig.privateBaseServerUrl = "http://127.0.0.1:" + port;
        // Both recorders write into the same events list, so one prefix wait covers both listener
        // interfaces.
        NEMeetingSDK.getInstance().addMeetingListener(recorder(NEMeetingSDK.NEMeetingListener.class));
        MeetingManager.getInstance().addActionListener(recorder(MeetingManager.ActionListener.class));
    }

    /** The SDK's managers are process singletons: each test (here and on the TV's screens) starts them afresh. */
    public static void resetSdk() {
        NEMeetingSDK.instance = null;
        AuthManager.sInstance = null;
        BindManager.sInstance = null;
        MeetingManager.sInstance = null;
        MeetingUIManager.sInstance = null;
        MeetingMembersManager.mInstance = null;
        ServerMessageManager.mInstance = null;
        ControllerMessageManager.mInstance = null;
        LoginStatusManager.mInstance = null;
        NetworkMonitor.sMonitor = null;
        // These observer lists are static. Clearing them drops observers left by earlier tests'
        // managers, so contains checks see only this test's instances.
        NimCore.STATUS_OBSERVERS.clear();
        NimCore.SYNC_OBSERVERS.clear();
        NimCore.NOTIFY_OBSERVERS.clear();
    }

    @After
    public void tearDown() {
        // Only the cloud is stopped here; the SDK singletons are cleared by the next setUp through
        // resetSdk.
        Cloud.stop();
    }

    @Test
    public void initializeStartsImManagersServerConfigAndNetworkMonitor() {
        // The assets name port 18080, not this test's cloud port.
        assertEquals("http://127.0.0.1:18080", assetServerUrl);
        assertFalse(ThreadManager.getInstance().getTaskExecutor().isShutdown());
        assertTrue(NimCore.attachmentParser != null);
        assertTrue(NimCore.STATUS_OBSERVERS.contains(LoginStatusManager.getInstance().loginStatusObserver));
        assertTrue(NimCore.NOTIFY_OBSERVERS.contains(ServerMessageManager.getInstance().messageObserver));
        NetworkMonitor.getInstance().addNetworkListener(recorder(NetworkChangeListener.class));
        // The recorder formats arguments with Arrays.toString, so onChange(true) is recorded as
        // "onChange[true]".
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        awaitEvent("onChange[true]");
    }

    @Test
    public void loginGetsAccountLogsInToImAndFetchesPairingCode() {
        login();
        assertTrue(AuthManager.getInstance().isIMLogined());
        assertTrue(AuthManager.getInstance().getTvNickname().startsWith(Build.MODEL + "-"));
        String code = BindManager.getInstance().getPairedCode();
        // The pairing code is exactly six digits.
        assertTrue(code.matches("\\d{6}"));
        awaitEvent("onPairCodeChange[" + code + "]");
    }

    @Test
    public void pairingCodeIsRefreshedWhenItExpiresAndRetriedOffline() {
        login();
        PairCodeInfo first = AuthManager.getInstance().getPairCodeInfo();
        // Advances the main looper's clock by the code's expiry time in seconds. The refresh is
        // detected by identity, because a new PairCodeInfo object replaces the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(first.getPairingCodeExpireTime()));
        await("refresh", () -> AuthManager.getInstance().getPairCodeInfo() != first);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, fetchPairCode must leave the current info object in place.
        shadowOf(cm).setActiveNetworkInfo(null);
        PairCodeInfo second = AuthManager.getInstance().getPairCodeInfo();
        AuthManager.getInstance().fetchPairCode();
        // Runs any work fetchPairCode queued on the MsicHandler looper, so assertSame checks the
        // state after that work.
        shadowOf(MsicHandler.sHandler.getLooper()).idle();
        assertSame(second, AuthManager.getInstance().getPairCodeInfo());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, advancing by FETCH_IM_ACCOUNT_DELAY lets the delayed retry run
        // and fetch a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AuthManager.FETCH_IM_ACCOUNT_DELAY));
        await("retry", () -> AuthManager.getInstance().getPairCodeInfo() != second);
    }

    @Test
    public void controllerBindsAndUnbinds() throws IOException {
        pair();
        awaitEvent("onBind[" + controller.accountId + "]");
        assertEquals(controller.accountId, BindManager.getInstance().getPairedControllerAccount());
        // TC 11 from the controller ends the binding: onUnbind follows and the controller is
        // reported offline.
        controller.send(11, new JsonObject());
        awaitEvent("onUnbind");
        assertTrue(BindManager.getInstance().isControllerOffline());
    }

    @Test
    public void upgradeCheckAndStartFromTheControllerRunThroughTheApp() throws IOException {
        // The upgrade listener and AppNetManager.init must be in place before the controller sends
        // TC 32 and 34, which run through them.
        NEMeetingSDK.getInstance().setUpgradeListener(new AppUpgradeListener(app)); // as TVApplication does
        AppNetManager.getInstance().init(true);
        pair();
        JsonObject check = new JsonObject();
        check.addProperty("requestId", 7);
        controller.send(32, check);
        JsonObject answer = reply(33);
        // TC 33 echoes the requestId of the TC 32 it answers.
        assertEquals(7, Cloud.num(answer, "requestId"));
        // the cloud's release: latest 1530, forced only up to 1500; this app is 1520
        assertEquals(1, Cloud.num(answer, "hasNewVersion"));
        check.addProperty("onlyCheckForce", true);
        controller.send(32, check);
        // With onlyCheckForce, version 1520 is above the forced limit of 1500, so no upgrade is
        // offered.
        assertEquals(0, Cloud.num(reply(33), "hasNewVersion"));
        // an upgrade server that can't be reached is answered too
        System.setProperty("cloud.server", "http://127.0.0.1:1");
        AppNetManager.getInstance().init(true);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        check.addProperty("onlyCheckForce", false);
        controller.send(32, check);
        assertEquals(0, Cloud.num(reply(33), "hasNewVersion"));

        // Re-initialised with the reachable cloud before TC 34 asks to start the upgrade.
        AppNetManager.getInstance().init(true);
        controller.send(34, new JsonObject());
        awaitEvent("onUnbind");
        // TC 34 unbinds the controller and opens UpgradeActivity with a download URL for the 1.5.3
        // build.
        await("upgrade page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getStringExtra("download_url").endsWith("/client/download/meeting-tv-1.5.3.apk"));
    }

    @Test
    public void statusAndJoinersRequestsAreAnswered() throws IOException {
        pair();
        controller.send(7, new JsonObject());
        JsonObject status = reply(8);
        // TC 7 asks for the status. Before any meeting, TC 8 reports status 0 and the TV's login
        // account.
        assertEquals(0, Cloud.num(status, "status"));
        assertEquals(NEMeetingSDK.getInstance().getLoginAccountId(), Cloud.str(status, "accountId"));
        controller.send(21, new JsonObject());
        // TC 21 is answered by TC 22 with an empty list of room uids while no meeting is running.
        assertEquals(0, reply(22).getAsJsonArray("avRoomUidList").size());
    }

    @Test
    public void createMeetingAnswersControllerAndOpensMeetingScreen() throws IOException {
        pair();
        JsonObject created = create();
        String meetingId = Cloud.str(created, "meetingId");
        assertEquals(meetingId, MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId());
        // The TV created the meeting, so it is the master.
        assertTrue(MeetingManager.getInstance().isCurrentMaster());
        awaitEvent("onEnteringMeeting");
        awaitEvent("onEnterMeetingSuccess");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NEMeetingActivity.class.getName(), started.getComponent().getClassName());

        JsonObject ask = new JsonObject();
        ask.addProperty("requestId", 7);
        controller.send(35, ask);
        // TC 35 is answered by TC 36 with code 200, the meeting, and one member, the TV itself.
        JsonObject info = reply(36);
        assertEquals(200, Cloud.num(info, "code"));
        assertEquals(meetingId, Cloud.str(info.getAsJsonObject("meeting"), "meetingId"));
        assertEquals(1, info.getAsJsonArray("members").size());
    }

    @Test
    public void joinMeetingAnswersController() throws IOException {
        pair();
        // The controller's account creates this meeting over HTTP, so the TV joins as a member,
        // not the master.
        String meetingId = controllerMeeting();
        JsonObject join = new JsonObject();
        join.addProperty("requestId", 2);
        join.addProperty("meetingId", meetingId);
        controller.send(4, join);
        JsonObject joined = reply(5);
        assertEquals(200, Cloud.num(joined, "code"));
        assertEquals(meetingId, Cloud.str(joined, "meetingId"));
        assertFalse(MeetingManager.getInstance().isCurrentMaster());
        awaitEvent("onEnterMeetingSuccess");

        // the host takes the focus before the TV is in the channel: its tile comes up focused
        JsonObject focus = new JsonObject();
        focus.addProperty("meetingId", meetingId);
        focus.addProperty("action", 30);
        JsonArray members = new JsonArray();
        members.add(controller.accountId);
        focus.add("members", members);
        // Action 30 on the host control endpoint focuses the listed member, and the TV forwards
        // the change as TC 39 with isFocus true.
        assertEquals(200, Cloud.num(controller.proxy("v1/sdk/meeting/control/host", focus), "code"));
        assertTrue(reply(39).get("isFocus").getAsBoolean());
        startMeeting();
        await("host tile", () -> MeetingUIManager.getInstance().getUserUIMap().size() == 2);
        var tiles = MeetingUIManager.getInstance().getUserUIMap();
        // Two tiles: the TV's own and the host's. If tile 0 is self, tile 1 is checked, and the
        // other way round.
        assertTrue(tiles.valueAt(tiles.valueAt(0).isSelf() ? 1 : 0).isFocus());
    }

    @Test
    public void startMeetingJoinsChannelAndRoomMembersReachController() throws IOException {
        pair();
        create();
        startMeeting();
        // Matched by prefix, because the first argument is 0 and further arguments follow it.
        awaitEvent("onJoinChannel[0");

        joinAsController();
        // TC 18 tells the controller which member joined the room; that uid is then expected in
        // onUserJoined.
        long uid = Cloud.num(reply(18), "accountId");
        awaitEvent("onUserJoined[" + uid + "]");
        JsonObject leave = new JsonObject();
        leave.addProperty("meetingId", MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId());
        leave.addProperty("accountId", controller.accountId);
        // The controller leaves through the delete endpoint, and the same uid comes back in TC 19.
        assertEquals(200, Cloud.num(controller.post("/v1/sdk/meeting/delete", leave, true), "code"));
        assertEquals(uid, Cloud.num(reply(19), "accountId"));
        awaitEvent("onUserLeave[" + uid);

        // TC 12 from the controller makes the TV leave, and its status returns to NONE.
        controller.send(12, new JsonObject());
        awaitEvent("leaveMeeting");
        assertEquals(MeetingManager.NONE, MeetingManager.getInstance().getStatus());
    }

    @Test
    public void removedFromOrClosedMeetingEndsItOnTheController() throws IOException {
        pair();
        create();
        startMeeting();
        joinAsController();
        JsonObject host = new JsonObject();
        host.addProperty("operAccountId", controller.accountId);
        controller.send(40, host);
        // The TC 40 reply only confirms the host change and is taken so it can't match a later
        // wait.
        reply(40);
        // the new host removes the TV: the engine disconnects with 30206
        JsonObject remove = new JsonObject();
        remove.addProperty("meetingId", MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId());
        remove.addProperty("action", 0);
        JsonArray members = new JsonArray();
        members.add(NEMeetingSDK.getInstance().getLoginAccountId());
        remove.add("members", members);
        assertEquals(200, Cloud.num(controller.proxy("v1/sdk/meeting/control/host", remove), "code"));
        // After the removal, TC 12 to the controller carries reason 2.
        assertEquals(2, Cloud.num(reply(12), "reason"));

        // The UI and the meeting state are torn down, so that create and startMeeting can run a
        // second time in this test.
        MeetingUIManager.getInstance().destroy();
        MeetingManager.getInstance().controllerLeaveMeeting();
        create();
        startMeeting();
        // the host closes the meeting: the engine disconnects with 30207
        controller.send(14, new JsonObject());
        // Closing by the host gives reason 1 in TC 12.
        assertEquals(1, Cloud.num(reply(12), "reason"));
        awaitEvent("meetingClosed");
    }

    @Test
    public void inMeetingCommandsReachCloudAndController() throws IOException {
        pair();
        create();
        joinAsController();
        JsonObject focus = new JsonObject();
        focus.addProperty("isFocus", true);
        focus.addProperty("operAccountId", controller.accountId);
        controller.send(39, focus);
        // TC 39 comes back with the focus and the member it names, and the TV raises updateFocus
        // for that member.
        JsonObject focused = reply(39);
        assertTrue(focused.get("isFocus").getAsBoolean());
        assertEquals(controller.accountId, Cloud.str(focused, "operAccountId"));
        awaitEvent("updateFocus[" + controller.accountId + ", true]");

        JsonObject lock = new JsonObject();
        lock.addProperty("joinControlType", 2);
        controller.send(42, lock);
        // TC 42 sets the join control type, which the TV stores and echoes.
        assertEquals(2, Cloud.num(reply(42), "joinControlType"));
        assertEquals(2, MeetingManager.getInstance().getJoinControlType());

        controller.send(48, new JsonObject());
        // TC 48 and 49 are each answered with code 200, as TC 53 and 54.
        assertEquals(200, Cloud.num(reply(53), "code"));
        controller.send(49, new JsonObject());
        assertEquals(200, Cloud.num(reply(54), "code"));

        JsonObject nick = new JsonObject();
        nick.addProperty("nickName", "Living room");
        controller.send(64, nick);
        // TC 64 renames the TV; TC 65 confirms it, and the new name is the one AuthManager
        // returns.
        assertEquals(200, Cloud.num(reply(65), "code"));
        assertEquals("Living room", AuthManager.getInstance().getTvNickname());
    }

    @Test
    public void serverNotificationsUpdateStateAndReachController() throws IOException {
        pair();
        create();
        joinAsController();
        String meetingId = MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId();
        // Member action 58 raises a hand; the TV passes it on as TC 50.
        memberAction(meetingId, 58);
        JsonObject handsUp = reply(50);
        assertEquals(controller.accountId, Cloud.str(handsUp, "operAccountId"));
        // The hands-up time must come through as a value larger than any int.
        assertTrue(Cloud.num(handsUp.getAsJsonObject("handsUp"), "handsUpTime") > Integer.MAX_VALUE);
        memberAction(meetingId, 57);
        // Member action 57 starts a screen share; TC 43 names the sharer, and the state change
        // reaches the listener with value 1.
        assertEquals(controller.accountId, Cloud.str(reply(43), "accountId"));
        awaitEvent("changeScreenShareState[" + controller.accountId + ", 1]");

        JsonObject host = new JsonObject();
        host.addProperty("operAccountId", controller.accountId);
        controller.send(40, host);
        assertEquals(controller.accountId, Cloud.str(reply(40), "operAccountId"));
        awaitEvent("updateMaster[" + controller.accountId + "]");
        // After TC 40 hands the host role to the controller, the TV is no longer master.
        assertFalse(MeetingManager.getInstance().isCurrentMaster());
        // no longer the host: the cloud refuses, the refusal reaches the controller
        JsonObject remove = new JsonObject();
        remove.addProperty("operAccountId", controller.accountId);
        controller.send(15, remove);
        // TC 15 asks the TV to remove a member, which it may no longer do: the cloud answers 403,
        // and TC 56 carries that code.
        assertEquals(403, Cloud.num(reply(56), "code"));
    }

    @Test
    public void bindIsRefusedForWrongCodeOtherSenderAndNewerProtocol() throws IOException {
        login();
        controller = new Controller("http://127.0.0.1:" + port);
        controller.login();
        String code = BindManager.getInstance().getPairedCode();
        controller.pair(code);
        reply(13);
        // a second controller with a wrong code is not bound and its messages are rejected
        Controller other = new Controller("http://127.0.0.1:" + port);
        other.login();
        // Borrowing the paired controller's TV account makes the second controller's messages go
        // to the same TV.
        other.tvAccountId = controller.tvAccountId;
        JsonObject bind = new JsonObject();
        bind.addProperty("accountId", other.accountId);
        bind.addProperty("code", "x" + code);
        bind.addProperty("deviceId", "other");
        other.send(1, bind);
        // The wrong code gets a type 10 message back, and the first controller stays bound. take
        // returns an empty object when nothing has arrived, so the wait polls again.
        await("reject", () -> Cloud.num(take(other), "type") == 10);
        assertEquals(controller.accountId, BindManager.getInstance().getPairedControllerAccount());
        // a controller whose protocol major version is newer is refused
        bind.addProperty("code", code);
        // With the right code but protocol major version 2, the TV answers TC 13 with code -102.
        // It then drops the current binding and reports a protocol upgrade.
        bind.addProperty("controllerProtocolVersion", "2.0");
        other.send(1, bind);
        await("refusal", () -> {
            JsonObject m = take(other);
            return Cloud.num(m, "type") == 13 && Cloud.num(m.getAsJsonObject("data"), "code") == -102;
        });
        awaitEvent("onUnbind");
        awaitEvent("onTCProtocolUpgrade");
        assertFalse(BindManager.getInstance().isAccepted(other.accountId));
    }

    @Test
    public void createAndJoinFailuresBusyAndCancelAreAnswered() throws IOException {
        pair();
        JsonObject join = new JsonObject();
        join.addProperty("requestId", 3);
        join.addProperty("meetingId", "123");
        controller.send(4, join);
        // Joining the unknown meeting "123" fails with 2002 in TC 5 and in onEnterMeetingFailed,
        // and the status returns to NONE.
        assertEquals(2002, Cloud.num(reply(5), "code"));
        awaitEvent("onEnterMeetingFailed[2002");
        assertEquals(MeetingManager.NONE, MeetingManager.getInstance().getStatus());

        create();
        controller.send(2, new JsonObject());
        // A second create while one meeting is running is answered with -100.
        assertEquals(-100, Cloud.num(reply(3), "code"));

        // leave, then a create that the cancel behind it stops: all three are delivered before the
        // main looper turns again
        controller.send(12, new JsonObject());
        controller.send(2, new JsonObject());
        controller.send(6, new JsonObject());
        // The pause lets all three messages arrive before awaitEvent first idles the main looper.
        sleep(500);
        awaitEvent("onEnterMeetingCancel");
        // After the cancel, TC 8 carries the cancel's message, and the status is NONE.
        assertEquals("取消成功", Cloud.str(reply(8), "msg"));
        assertEquals(MeetingManager.NONE, MeetingManager.getInstance().getStatus());
    }

    @Test
    public void loginFailuresAreReportedAndTokenExpiryLogsInAgain() {
        NEMeetingSDK.getInstance().login("acc1", "wrong");
        // A wrong password is reported as onFailed with -3.
        awaitEvent("onFailed[-3]");
        login();
        events.clear();
        // Fetching the pairing code with this token yields 1005.
        NEMeetingSDK.getInstance().loginAccountToken = "expired";
        AuthManager.getInstance().fetchPairCode();
        awaitEvent("onFailed[1005]");
        // 1005 logs in again, which fails with the expired token too
        awaitEvent("onFailed[-3]");
    }

    @Test
    public void analyticsReachTheCloudAsActionAndPerformanceEvents() throws IOException {
        pair();
        String meetingId = Cloud.str(create(), "meetingId");
        startMeeting();
        joinAsController();
        long uid = Cloud.num(reply(18), "accountId");
        awaitEvent("onUserVideoStart[" + uid);
        // the engine's first video data of the member, and again once the view subscribes anew
        MeetingManager.getInstance().rtcSimpleCallback.onFirstVideoDataReceived(uid);
        MeetingManager.getInstance().rtcSimpleCallback.onFirstVideoDataReceived(uid);
        JsonObject focus = new JsonObject();
        focus.addProperty("isFocus", true);
        focus.addProperty("operAccountId", controller.accountId);
        controller.send(39, focus);
        reply(39);
        // the meeting screen opens and closes; its presenter commits the meeting's figures
        Robolectric.buildActivity(NEMeetingActivity.class).setup().destroy();
        // the cycle reporter sends what it holds once a minute
        shadowOf(ReportManager.getInstance("Meeting").handler.getLooper()).idleFor(Duration.ofSeconds(60));

        List<String> actions = new ArrayList<>();
        JsonObject performance = null;
        for (JsonElement r : reports()) {
            JsonObject report = r.getAsJsonObject();
            if (!"Meeting".equals(Cloud.str(report.getAsJsonObject("common"), "sdk_type"))) {
                continue; // the RTC layer's own reports
            }
            JsonObject event = report.getAsJsonObject("event");
            for (JsonElement a : event.has("action") ? event.getAsJsonArray("action") : new JsonArray()) {
                JsonObject action = a.getAsJsonObject();
                assertEquals("cloud-app-key", Cloud.str(action, "app_key"));
                assertEquals("TV", Cloud.str(action, "platform"));
                // Actions with a member_uid are written with it in brackets, such as
                // "focus_member[<account>]", which is how containsAll matches them.
                actions.add(Cloud.str(action, "action_name") + (action.has("member_uid") ? "[" + Cloud.str(action, "member_uid") + "]" : ""));
            }
            if (event.has("performance")) {
                // The last report with a performance array wins; its first element must name this
                // meeting.
                performance = event.getAsJsonArray("performance").get(0).getAsJsonObject();
            }
        }
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList("sdk_init", "meeting_create", "page_meeting",
                "user_join_meeting[" + uid + "]", "focus_member[" + controller.accountId + "]")));
        assertEquals(meetingId, Cloud.str(performance, "meeting_id"));
        assertEquals("Meeting", Cloud.str(performance, "client"));
        assertTrue(Cloud.num(performance, "first_member_video_first_frame_time") > 0);
    }

    @Test
    public void feedbackUploadsTheLogsReportsTheirUrlAndAnswersTheController() throws IOException {
        pair();
        JsonObject feedback = new JsonObject();
        feedback.addProperty("category", "video");
        feedback.addProperty("description", "frozen picture");
        controller.send(16, feedback);
        // TC 16 carries the feedback, and TC 20 echoes its category and description.
        JsonObject answer = reply(20);
        assertEquals("video", Cloud.str(answer, "category"));
        assertEquals("frozen picture", Cloud.str(answer, "description"));

        JsonObject[] event = new JsonObject[1];
        await("feedback report", () -> {
            // Scans every report on each poll. The last feedback event found is kept, and the wait
            // ends once one exists.
            for (JsonElement r : reports()) {
                JsonObject e = r.getAsJsonObject().getAsJsonObject("event");
                if (e.has("feedback")) {
                    event[0] = e.getAsJsonArray("feedback").get(0).getAsJsonObject();
                }
            }
            return event[0] != null;
        });
        assertEquals("frozen picture", Cloud.str(event[0], "description"));
        assertTrue(Cloud.str(event[0], "paired_id").startsWith("controller-"));
        List<String> entries = new ArrayList<>();
        // The log URL is read as a zip archive, and among its entries must be the SDK's log file.
        try (ZipInputStream zip = new ZipInputStream(new URL(Cloud.str(event[0], "log")).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("meeting_sdk_tv.log"));
    }

    // ---- the program's own entry points, as NEPairCodeActivity and the controller use them

    /** What NEPairCodeActivity.fetchAccount does: the TV account, then the SDK login. */
    private void login() {
        // The request carries the device id, manufacturer, model and SDK level of the Robolectric
        // build.
        AccountRequestModel request = new AccountRequestModel(DeviceManager.getInstance().getDeviceID(app),
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
        HttpApi.getAccountInfo(request, new BaseApi.HttpResultCallback<AccountResponseModel>() {
            @Override
            public void onSuccess(AccountResponseModel data) {
                MeetingSDKUtil.loginSDK(data.accountId, data.accountToken);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures are only recorded, so they show up in the timeout message of the wait
                // below.
                events.add("account failed " + code);
            }

            @Override
            public void onException(Throwable exception) {
                events.add("account exception " + exception);
            }
        });
        // The pairing code is empty until login and the code fetch have finished, so its arrival
        // marks the end of login.
        await("pairing code", () -> !BindManager.getInstance().getPairedCode().isEmpty());
    }

    private void pair() throws IOException {
        login();
        controller = new Controller("http://127.0.0.1:" + port);
        controller.login();
        controller.pair(BindManager.getInstance().getPairedCode());
        // The TV answers the pairing with TC 13, code 200.
        assertEquals(200, Cloud.num(reply(13), "code"));
    }

    /** TC 2 from the controller; returns the TV's answer (TC 3). */
    private JsonObject create() throws IOException {
        JsonObject create = new JsonObject();
        create.addProperty("requestId", 1);
        controller.send(2, create);
        JsonObject created = reply(3);
        assertEquals(200, Cloud.num(created, "code"));
        return created;
    }

    /** What the meeting screen does once permissions are granted; the TV is then in the meeting. */
    private void startMeeting() {
        // A bare Activity is enough for the UI manager. Its start is answered with TC 23, followed
        // by a TC 8 status of IN_MEETING.
        MeetingUIManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        MeetingUIManager.getInstance().startMeeting();
        assertEquals(200, Cloud.num(reply(23), "code"));
        assertEquals(MeetingManager.IN_MEETING, Cloud.num(reply(8), "status"));
    }

    /** A meeting the controller's account creates over HTTP. */
    private String controllerMeeting() throws IOException {
        // The meeting id is in the ret object of the cloud's reply.
        JsonObject reply = controller.post("/v1/sdk/meeting/create", new JsonObject(), true);
        return Cloud.str(reply.getAsJsonObject("ret"), "meetingId");
    }

    private void joinAsController() throws IOException {
        JsonObject join = new JsonObject();
        join.addProperty("meetingId", MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId());
        // Puts the controller's account in the TV's current meeting, which the tests then see as a
        // member joining.
        assertEquals(200, Cloud.num(controller.post("/v1/sdk/meeting/joinInfo", join, true), "code"));
    }

    private void memberAction(String meetingId, int action) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("meetingId", meetingId);
        body.addProperty("action", action);
        assertEquals(200, Cloud.num(controller.proxy("v1/sdk/meeting/control/member", body), "code"));
    }

    /** The reports the cloud has received. */
    private JsonArray reports() {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/report").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonArray();
        } catch (IOException e) {
            // Any read failure turns into a test failure.
            throw new AssertionError(e);
        }
    }

    // ---- waiting while the main looper turns

    private void await(String what, BooleanSupplier done) {
        // Ten seconds in all. Each turn idles the main looper and then sleeps 10 ms, so background
        // threads can make progress. On timeout, the message lists the events and the inbox.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", events " + events + ", inbox " + inbox,
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void awaitEvent(String prefix) {
        // Passes if any event so far starts with the prefix, so an event recorded before the wait
        // also counts.
        await(prefix, () -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** The data of the first TC message of this type the controller received (taken from the inbox). */
    private JsonObject reply(int type) {
        JsonObject[] found = new JsonObject[1];
        await("TC " + type, () -> {
            // Moves everything queued so far into the inbox, keeping arrival order.
            controller.received.drainTo(inbox);
            for (JsonObject m : inbox) {
                if (Cloud.num(m, "type") == type) {
                    found[0] = m;
                    // Removing the entry inside the for-each is safe only because the loop returns
                    // right away.
                    inbox.remove(m);
                    return true;
                }
            }
            return false;
        });
        return found[0].getAsJsonObject("data");
    }

    private static JsonObject take(Controller c) {
        // Does not block. It returns an empty object when the queue is empty, and each call
        // consumes one message, even one that doesn't match.
        JsonObject m = c.received.poll();
        return m != null ? m : new JsonObject();
    }

    /** A listener of the given interface that writes each call into events. */
    private <T> T recorder(Class<T> type) {
        // The proxy answers hashCode, equals and toString itself, so the SDK can keep it in
        // collections and remove it. Every other call is recorded as its name plus its arguments,
        // for example "onBind[acc1001]", and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    events.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
            }
        }));
    }
}
