package com.netease.yunxin.tv.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.nimlib.NimCore;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.activity.NEPairCodeActivity;
import com.netease.yunxin.meeting.sdk.config.ServerConfig;
import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageManager;
import com.netease.yunxin.meeting.sdk.manager.LoginStatusManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.manager.ServerMessageManager;
import com.netease.yunxin.meeting.sdk.net.NetworkMonitor;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;
import com.netease.yunxin.tv.meeting.activity.MyPairCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloud.Cloud;
import cloud.Controller;
import cloud.MeetingServer;
import host.Screen;

/**
 * The TV's screens as the program opens them: the launcher from the manifest (Application first),
 * driven by the phone controller stand-in through the cloud stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TvScreensTest {

    private int port;
    private Application app;
    private Screen screen;
    private Controller controller;

    @Before
    public void setUp() throws IOException {
        port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        // the SDK's managers are process singletons: the Application starts them afresh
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
        AnalyticsManager.sInstance = null;
        ToastUtil.sToast = null;
        NimCore.STATUS_OBSERVERS.clear();
        NimCore.SYNC_OBSERVERS.clear();
        NimCore.NOTIFY_OBSERVERS.clear();
        app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18080", ServerConfig.privateBaseServerUrl);
        // the assets name the cloud's usual port; this test's cloud runs on its own port
        ServerConfig.privateBaseServerUrl = "http://127.0.0.1:" + port;
        screen = Screen.launch();
        await("pairing code", () -> code().matches("\\d{6}"));
    }

    @After
    public void tearDown() {
        Cloud.stop();
    }

    @Test
    public void startShowsThePairingCodeTheBannersAndTheRefreshedCode() throws Exception {
        assertTrue(screen.top() instanceof MyPairCodeActivity);
        String first = code();
        assertEquals(BindManager.getInstance().getPairedCode(), first);

        setNetwork(false);
        await("network banner", () -> shows(app.getString(R.string.network_err)));
        setNetwork(true);
        await("network banner gone", () -> !shows(app.getString(R.string.network_err)));

        // the code expires at the cloud; the TV asks again when its expiry has passed
        expireCodes();
        skip(AuthManager.getInstance().getPairCodeInfo().getPairingCodeExpireTime() * 1000);
        await("new code", () -> code().matches("\\d{6}") && !code().equals(first));
        assertEquals(BindManager.getInstance().getPairedCode(), code());

        Cloud.stop();
        skip(AuthManager.getInstance().getPairCodeInfo().getPairingCodeExpireTime() * 1000);
        await("server banner", () -> shows(app.getString(R.string.server_err)));
    }

    @Test
    public void pairingShowsTheBoundHintAndUnbindOrBackReturnsToTheCode() throws IOException {
        pair();
        assertEquals(app.getString(R.string.success_controller_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(app.getString(R.string.match_code) + code()));

        controller.send(11, new JsonObject());
        await("code again", () -> shows(app.getString(R.string.pair_code_hint)));
        assertTrue(!shows(app.getString(R.string.bind_hint)));
        assertEquals(app.getString(R.string.controller_disconnect_rematch), ShadowToast.getTextOfLatestToast());

        controller.pair(code());
        await("bound again", () -> shows(app.getString(R.string.bind_hint)));
        screen.top().onBackPressed();
        assertTrue(shows(app.getString(R.string.pair_code_hint)));
        assertEquals(1, Cloud.num(reply(17), "action"));
        assertTrue(screen.top() instanceof MyPairCodeActivity);
    }

    // ---- helpers

    private void pair() throws IOException {
        controller = new Controller("http://127.0.0.1:" + port);
        controller.login();
        controller.pair(code());
        await("bound hint", () -> shows(app.getString(R.string.bind_hint)));
        assertEquals(200, Cloud.num(reply(13), "code"));
    }

    private String code() {
        Activity top = screen.top();
        if (!(top instanceof NEPairCodeActivity)) {
            return "";
        }
        NEPairCodeActivity a = (NEPairCodeActivity) top;
        return "" + a.codeView.mTvCode00.getText() + a.codeView.mTvCode01.getText() + a.codeView.mTvCode02.getText()
                + a.codeView.mTvCode03.getText() + a.codeView.mTvCode04.getText() + a.codeView.mTvCode05.getText();
    }

    private boolean shows(String text) {
        return screen.texts().contains(text);
    }

    private void await(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what + ", screen " + screen.show(), screen.waitFor(done, 10_000));
    }

    /** Moves the device clock on at once (timers due in that time run). */
    private void skip(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Ends every pairing code at the cloud. */
    private static void expireCodes() throws ReflectiveOperationException {
        Field accounts = MeetingServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        synchronized (Cloud.meeting) {
            for (Object a : ((Map<?, ?>) accounts.get(Cloud.meeting)).values()) {
                Field expire = a.getClass().getDeclaredField("pairingExpireAt");
                expire.setAccessible(true);
                expire.setLong(a, 0);
            }
        }
    }

    /** The data of the next TC message of this type the controller received. */
    private JsonObject reply(int type) {
        JsonObject[] found = new JsonObject[1];
        await("TC " + type, () -> {
            JsonObject m;
            while ((m = controller.received.poll()) != null) {
                if (Cloud.num(m, "type") == type) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0].getAsJsonObject("data");
    }
}
