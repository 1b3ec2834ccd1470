/*
 * Tests the TV app's screens under Robolectric, starting from the launcher through Screen, with a
 * loopback cloud server on a free port. Controller clients act as the phone: they log in, pair
 * with the six-digit code shown, send numbered TC messages and read the TV's answers from their
 * received queue. setUp resets the SDK singletons and leaves every test on the pairing screen with
 * a code shown. Tests then poll for on-screen texts, the top activity, fragments and toasts
 * through screen.waitFor for up to 10 s. Device time is advanced by idling the main looper, and
 * tearDown releases the RTC engine.
 */
package com.netease.yunxin.tv.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.util.LongSparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.yunxin.meeting.sdk.MeetingSdkJobsTest;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.activity.NEMeetingActivity;
import com.netease.yunxin.meeting.sdk.activity.NEPairCodeActivity;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.yunxin.meeting.sdk.config.GlobalConfig;
import com.netease.yunxin.meeting.sdk.config.ServerConfig;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.fragment.GalleryMeetingFragment;
import com.netease.yunxin.meeting.sdk.fragment.PresenterMeetingFragment;
import com.netease.yunxin.meeting.sdk.fragment.ScreenShareFragment;
import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;
import com.netease.yunxin.tv.meeting.activity.EggsActivity;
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
    /**
     * Set by pair() and reused by the helpers; startMeeting pairs only while it is still null.
     */
    private Controller controller;

    @Before
    public void setUp() throws IOException {
        port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        // the Application starts the SDK's managers afresh
        MeetingSdkJobsTest.resetSdk();
        AnalyticsManager.sInstance = null;
        ToastUtil.sToast = null;
        app = RuntimeEnvironment.getApplication();
        // Checks the URL read at startup before it is replaced, so a different configured value
        // fails here.
        assertEquals("http://127.0.0.1:18080", ServerConfig.privateBaseServerUrl);
        // the assets name the cloud's usual port; this test's cloud runs on its own port
        ServerConfig.privateBaseServerUrl = "http://127.0.0.1:" + port;
        // The wait for six digits means every test starts on the pairing screen with a code
        // already fetched.
        screen = Screen.launch();
        await("pairing code", () -> code().matches("\\d{6}"));
    }

    @After
    public void tearDown() {
        // an engine left running keeps the RTC layer's crash catcher installed for later tests
        NERtcEx.getInstance().release();
        Cloud.stop();
    }

    @Test
    public void startShowsThePairingCodeTheBannersAndTheRefreshedCode() throws Exception {
        assertTrue(screen.top() instanceof MyPairCodeActivity);
        String first = code();
        assertEquals(BindManager.getInstance().getPairedCode(), first);

        // setNetwork sets the active network, then broadcasts the change that the banner reacts
        // to.
        setNetwork(false);
        await("network banner", () -> shows(app.getString(R.string.network_err)));
        setNetwork(true);
        await("network banner gone", () -> !shows(app.getString(R.string.network_err)));

        // the code expires at the cloud; the TV asks again when its expiry has passed
        expireCodes();
        // The expiry is in seconds, so multiplying by 1000 gives the milliseconds to skip. The
        // refresh timer then runs and, because the cloud's codes have expired, gets a different
        // code.
        skip(AuthManager.getInstance().getPairCodeInfo().getPairingCodeExpireTime() * 1000);
        await("new code", () -> code().matches("\\d{6}") && !code().equals(first));
        assertEquals(BindManager.getInstance().getPairedCode(), code());

        // With the server gone, the next refresh fails and the server-error banner is shown
        // instead of a new code.
        Cloud.stop();
        skip(AuthManager.getInstance().getPairCodeInfo().getPairingCodeExpireTime() * 1000);
        await("server banner", () -> shows(app.getString(R.string.server_err)));
    }

    @Test
    public void pairingShowsTheBoundHintAndUnbindOrBackReturnsToTheCode() throws IOException {
        pair();
        assertEquals(app.getString(R.string.success_controller_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(app.getString(R.string.match_code) + code()));

        // TC 11 unbinds the controller: the TV shows the code hint again and toasts that the
        // controller disconnected.
        controller.send(11, new JsonObject());
        await("code again", () -> shows(app.getString(R.string.pair_code_hint)));
        assertTrue(!shows(app.getString(R.string.bind_hint)));
        assertEquals(app.getString(R.string.controller_disconnect_rematch), ShadowToast.getTextOfLatestToast());

        controller.pair(code());
        await("bound again", () -> shows(app.getString(R.string.bind_hint)));
        // Pressing back on the bound screen also unbinds, and the TV sends the controller TC 17
        // with action 1.
        screen.top().onBackPressed();
        assertTrue(shows(app.getString(R.string.pair_code_hint)));
        assertEquals(1, Cloud.num(reply(17), "action"));
        assertTrue(screen.top() instanceof MyPairCodeActivity);
    }


    @Test
    public void createOrJoinShowsJoiningThenTheMeetingAndCancelOrFailureReturns() throws IOException {
        pair();
        // TC 2 asks for a new meeting; the TV answers with TC 3 carrying the meetingId.
        controller.send(2, meetingRequest(null));
        await("joining hint", () -> shows(app.getString(R.string.joining_meeting)));
        JsonObject created = reply(3);
        await("meeting screen", () -> screen.top() instanceof NEMeetingActivity);
        String id = Cloud.str(created, "meetingId");
        // The ID is shown in groups of three, three and the rest; for example "123456789" is shown
        // as "123-456-789".
        assertTrue(shows("会议ID：" + id.substring(0, 3) + "-" + id.substring(3, 6) + "-" + id.substring(6)));
        assertTrue(shows(app.getString(R.string.match_code) + BindManager.getInstance().getPairedCode()));

        // TC 12 leaves the meeting; the TV returns to the pairing screen and stays bound.
        controller.send(12, new JsonObject());
        await("back to the pair screen", () -> screen.top() instanceof MyPairCodeActivity);
        assertEquals(app.getString(R.string.leave_meeting), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(app.getString(R.string.bind_hint)));

        // Joining an ID the cloud does not know makes the TV answer TC 5 with code 2002 and toast
        // the failure.
        controller.send(4, meetingRequest("100000001"));
        assertEquals(2002, Cloud.num(reply(5), "code"));
        await("failure toast", () -> "meeting ended or not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(app.getString(R.string.bind_hint)));

        // the cancel comes in before the TV has answered the create
        controller.send(2, meetingRequest(null));
        // TC 6 is sent straight after the create, before any reply. step(500) lets pending work
        // run so the check sees where the TV ends up.
        controller.send(6, new JsonObject());
        await("cancel toast", () -> app.getString(R.string.success_meeting_canceled).equals(ShadowToast.getTextOfLatestToast()));
        screen.step(500);
        assertTrue(screen.top() instanceof MyPairCodeActivity);
        assertTrue(shows(app.getString(R.string.bind_hint)));
    }

    @Test
    public void meetingScreenFollowsMembersLayoutsShareAndCommands() throws IOException {
        String id = startMeeting();
        String tv = BindManager.getInstance().getCurrentAccount();
        String tvNick = MeetingUIManager.getInstance().getSelfUI().getNick();
        Controller b = member(id, "B");
        // The join toast is the latest toast only because B's tile has already appeared by the
        // time member returns.
        assertEquals("B " + app.getString(R.string.join_meeting), ShadowToast.getTextOfLatestToast());
        await("B as main tile", () -> "B".equals(mainNick()));
        assertTrue(shows(tvNick));

        // TC 30 switches the layout: showType 1 is the gallery and 0 is the presenter layout.
        controller.send(30, json("showType", 1));
        await("gallery", () -> content() instanceof GalleryMeetingFragment && shows("B"));
        // In the gallery the TV's own tile comes before B's in the on-screen text order.
        assertTrue(screen.texts().indexOf(tvNick) < screen.texts().indexOf("B"));
        controller.send(30, json("showType", 0));
        await("presenter", () -> content() instanceof PresenterMeetingFragment && "B".equals(mainNick()));

        // Member action 57 from B starts a screen share; the same action again ends it.
        control(b, "member", id, 57);
        await("share", () -> content() instanceof ScreenShareFragment && shows("B" + app.getString(R.string.who_share_screen)));
        control(b, "member", id, 57);
        await("share ended", () -> content() instanceof PresenterMeetingFragment && "B".equals(mainNick()));

        JsonObject focus = json("operAccountId", tv);
        focus.addProperty("isFocus", true);
        // TC 39 with isFocus true puts the named account, here the TV, in the main place and
        // toasts it.
        controller.send(39, focus);
        await("focus on the TV", () -> tvNick.equals(mainNick()));
        assertEquals(app.getString(R.string.you_to_be_the_focus), ShadowToast.getTextOfLatestToast());

        // TC 40 hands the host role to B, so the TV is no longer master.
        controller.send(40, json("operAccountId", b.accountId));
        await("B host", () -> !MeetingManager.getInstance().isCurrentMaster());
        // TC 48 raises the TV's hand. B, as host, then rejects it with action 42 and mutes the TV
        // with action 11, which shows the mute icon.
        controller.send(48, new JsonObject());
        awaitToast(app.getString(R.string.hands_up_success));
        control(b, "host", id, 42, tv);
        awaitToast(app.getString(R.string.host_reject_audio_hands_up));
        control(b, "host", id, 11, tv);
        awaitToast(app.getString(R.string.you_to_be_mute));
        assertEquals(View.VISIBLE, MeetingUIManager.getInstance().getSelfUI().ivAVStatus.getVisibility());

        JsonObject leave = json("meetingId", id);
        leave.addProperty("accountId", b.accountId);
        // Deleting B's membership removes B's tile, and the main place falls back to the TV.
        b.post("/v1/sdk/meeting/delete", leave, true);
        await("B gone", () -> !shows("B"));
        assertEquals(tvNick, mainNick());
    }

    @Test
    public void permissionRefusalAndClosingEndTheMeetingScreen() throws IOException {
        // With denyPermissions set, Screen refuses the runtime permission requests, so the create
        // fails with a toast and a return to the pairing screen.
        screen.denyPermissions = true;
        pair();
        controller.send(2, meetingRequest(null));
        awaitToast(app.getString(R.string.failed_get_permission));
        await("back to the pair screen", () -> screen.top() instanceof MyPairCodeActivity);

        screen.denyPermissions = false;
        startMeeting();
        // TC 14 ends the meeting, which toasts and closes the meeting screen.
        controller.send(14, new JsonObject());
        awaitToast(app.getString(R.string.meeting_finished));
        await("back to the pair screen", () -> screen.top() instanceof MyPairCodeActivity);
    }

    @Test
    public void logoOpensTheHiddenPage() throws IOException {
        startMeeting();
        // Three clicks on the logo open EggsActivity.
        for (int i = 0; i < 3; i++) {
            screen.top().findViewById(R.id.iv_logo).performClick();
        }
        await("hidden page", () -> screen.top() instanceof EggsActivity);
    }

    @Test
    public void galleryPagesTheTilesTurnsStopsAtTheLastPageAndSubscribesThePageShown() throws IOException {
        String id = startMeeting();
        controller.send(30, json("showType", 1));
        await("gallery", () -> content() instanceof GalleryMeetingFragment);
        // the cloud's pages hold 9 tiles: the TV and 8 members, then 9 members
        int size = Constant.GALLERY_PAGE_MAX_COUNT;
        for (int i = 0; i < 2 * size - 1; i++) {
            member(id, "M" + i);
        }
        await("page label", () -> shows("1/2"));
        // TC 31 turns the page: action 1 goes forward and action 2 goes back.
        controller.send(31, json("action", 1));
        await("page 2", () -> shows("2/2"));
        await("page 2 videos", () -> {
            for (int i = size - 1; i < 2 * size - 1; i++) {
                if (tile("M" + i).getRenderView().getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        NERtcImpl engine = (NERtcImpl) NERtcEx.getInstance();
        for (int i = 0; i < size - 1; i++) {
            // Members left on page 1 are no longer video-subscribed by the engine.
            assertFalse("M" + i, engine.mUserSparseArray.get(tile("M" + i).getUid()).isVideoSubscribed);
        }
        // Going forward from the last page keeps "2/2"; step(500) gives any change time to show.
        controller.send(31, json("action", 1));
        screen.step(500);
        assertTrue(shows("2/2"));
        controller.send(31, json("action", 2));
        await("page 1", () -> shows("1/2"));
    }

    @Test
    public void mainTileIsTheFocusElseTheLoudestElseTheHostElseAnyoneElseTheTv() throws IOException {
        String id = startMeeting();
        String tvNick = MeetingUIManager.getInstance().getSelfUI().getNick();
        awaitMain(tvNick);
        Controller b = member(id, "B");
        Controller c = member(id, "C");
        // the TV is the host: anyone but the TV
        awaitMain("B");
        // A volume of 50 makes C the loudest and puts C in the main place; a volume of 0 hands it
        // back to B.
        MeetingUIManager.getInstance().meetingListener.onRemoteAudioStats(tile("C").getUid(), 50);
        awaitMain("C");
        MeetingUIManager.getInstance().meetingListener.onRemoteAudioStats(tile("C").getUid(), 0);
        awaitMain("B");
        // Making C host puts C in the main place over B.
        controller.send(40, json("operAccountId", c.accountId));
        awaitMain("C");
        // After C's host action 30 naming B, B takes the main place over host C.
        control(c, "host", id, 30, b.accountId);
        awaitMain("B");
    }

    // ---- helpers

    /** Pairs if needed, creates a meeting from the controller and waits for the TV's own tile; returns the meeting id. */
    private String startMeeting() throws IOException {
        if (controller == null) {
            pair();
        }
        controller.send(2, meetingRequest(null));
        String id = Cloud.str(reply(3), "meetingId");
        await("own tile", () -> screen.top() instanceof NEMeetingActivity && MeetingUIManager.getInstance().getSelfUI() != null
                && MeetingUIManager.getInstance().getSelfUI().getRootView().isShown());
        return id;
    }

    /** Another account joins the meeting under this nick; waits for its tile. */
    private Controller member(String meetingId, String nick) throws IOException {
        // Each member is a fresh account logged in through its own Controller.
        Controller c = new Controller("http://127.0.0.1:" + port);
        c.login();
        JsonObject join = json("meetingId", meetingId);
        join.addProperty("nickName", nick);
        assertEquals(200, Cloud.num(c.post("/v1/sdk/meeting/joinInfo", join, true), "code"));
        await(nick + " tile", () -> shows(nick));
        return c;
    }

    /** A member (who "member") or host (who "host") action of that account. */
    private static void control(Controller c, String who, String meetingId, int action, String... members) throws IOException {
        // The "members" array is added only when accounts are passed.
        JsonObject body = json("meetingId", meetingId);
        body.addProperty("action", action);
        if (members.length > 0) {
            JsonArray list = new JsonArray();
            for (String m : members) {
                list.add(m);
            }
            body.add("members", list);
        }
        assertEquals(200, Cloud.num(c.post("/v1/sdk/meeting/control/" + who, body, true), "code"));
    }

    /**
     * Numbers stay numeric and any other value is stored as a string, so boolean fields such as
     * isFocus are added separately by callers.
     */
    private static JsonObject json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    /**
     * Returns null when the top activity is not the meeting screen.
     */
    private Fragment content() {
        Activity top = screen.top();
        return top instanceof NEMeetingActivity
                ? ((NEMeetingActivity) top).getSupportFragmentManager().findFragmentById(R.id.rl_content_root) : null;
    }

    /** The nick of the tile in the presenter layout's main place. */
    private String mainNick() {
        // Finds the first child of the main container, then matches it by identity against each
        // tile's root view. Returns null outside the presenter layout or when no tile matches.
        if (!(content() instanceof PresenterMeetingFragment)) {
            return null;
        }
        View main = ((PresenterMeetingFragment) content()).llMainContainer.getChildAt(0);
        LongSparseArray<AVChatUserUI> tiles = MeetingUIManager.getInstance().getUserUIMap();
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.valueAt(i).getRootView() == main) {
                return tiles.valueAt(i).getNick();
            }
        }
        return null;
    }

    private AVChatUserUI tile(String nick) {
        LongSparseArray<AVChatUserUI> tiles = MeetingUIManager.getInstance().getUserUIMap();
        for (int i = 0; i < tiles.size(); i++) {
            if (nick.equals(tiles.valueAt(i).getNick())) {
                return tiles.valueAt(i);
            }
        }
        // Throwing makes the test fail with the missing nick rather than a NullPointerException.
        throw new AssertionError("no tile " + nick);
    }

    /** The main place is chosen again on the speaker timer. */
    private void awaitMain(String nick) {
        // Each poll advances the clock by one speaker-check interval, so the timer that picks the
        // main place keeps running.
        await("main tile " + nick, () -> {
            skip(GlobalConfig.checkSpeakerInterval);
            return nick.equals(mainNick());
        });
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void pair() throws IOException {
        controller = new Controller("http://127.0.0.1:" + port);
        controller.login();
        controller.pair(code());
        await("bound hint", () -> shows(app.getString(R.string.bind_hint)));
        // Once bound, the controller is sent TC 13 with code 200.
        assertEquals(200, Cloud.num(reply(13), "code"));
    }

    /** A create (TC 2) or join (TC 4) request with camera and microphone on. */
    private static JsonObject meetingRequest(String meetingId) {
        JsonObject q = new JsonObject();
        q.addProperty("requestId", 1);
        // requestId is fixed at 1; meetingId is added only for a join.
        q.addProperty("nickName", "");
        q.addProperty("video", false);
        q.addProperty("audio", false);
        if (meetingId != null) {
            q.addProperty("meetingId", meetingId);
        }
        return q;
    }

    private String code() {
        Activity top = screen.top();
        // Returns "" off the pairing screen, so the \d{6} check fails there.
        if (!(top instanceof NEPairCodeActivity)) {
            return "";
        }
        NEPairCodeActivity a = (NEPairCodeActivity) top;
        // The leading "" makes + join the six digit views' text as a string.
        return "" + a.codeView.mTvCode00.getText() + a.codeView.mTvCode01.getText() + a.codeView.mTvCode02.getText()
                + a.codeView.mTvCode03.getText() + a.codeView.mTvCode04.getText() + a.codeView.mTvCode05.getText();
    }

    private boolean shows(String text) {
        return screen.texts().contains(text);
    }

    private void await(String what, BooleanSupplier done) {
        // The screen dump in the message shows what was on screen when the wait failed.
        assertTrue("timed out waiting for " + what + ", screen " + screen.show(), screen.waitFor(done, 10_000));
    }

    /** Moves the device clock on at once (timers due in that time run). */
    private void skip(long ms) {
        // idleFor runs every main-looper task that falls due within the skipped time.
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
        // Reads the server's private "accounts" map by reflection while holding the monitor of
        // Cloud.meeting. Setting pairingExpireAt to 0 marks each account's code as already
        // expired.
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
        // The array lets the lambda hand out its match. Messages of other types are polled off the
        // queue and dropped on the way.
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
