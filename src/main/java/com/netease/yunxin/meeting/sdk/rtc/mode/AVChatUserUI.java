/*
 * Wraps one participant's inflated video tile and keeps that participant's state next to the views
 * that show it. The constructor inflates the layout, looks up the child views, then pushes the
 * initial uid, nickname and mute flags through the setters so fields and views start in step. Most
 * setters update both the field and the matching view. Whether the status labels are shown depends
 * on the static flags in Constant, checked on each call. reset returns the tile to a blank,
 * zero-uid state.
 */
package com.netease.yunxin.meeting.sdk.rtc.mode;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

public class AVChatUserUI {

    public static final String TAG = "AVChatUserUI";

    /**
     * Inflated with a null parent, so the layout's root params are not applied until a caller adds
     * it to a container.
     */
    public final RelativeLayout rootView;
    public final RelativeLayout avUserContainer;

    public final NERtcVideoView renderView;
    public final ImageView ivAVStatus;
    public final TextView tvNick;
    public final TextView tvCenterNick;
    public final TextView tvStatusVolume;
    public final TextView tvStatusProfile;
    public final TextView tvStatusUid;
    public final View borderView;

    /**
     * Zero after reset; the uid label reads this field only when setStatusInfo runs, so changing
     * uid alone does not refresh the label.
     */
    public long uid;
    public String nick;
    public boolean muteAudio; // 是否静音
    public boolean muteVideo; // 是否关闭视频
    public int volume;
    public boolean isMainPicture; // 是否为大画面用户
    public boolean isSelf;
    public boolean isVideoStart;
    public boolean subscribeVideoState;// 订阅后显示视频状态

    /**
     * Compared with Constant.SHOW_TYPE_SCREEN_SHARE only inside setNick and setMuteVideo, so
     * setShowType must be called before them to affect the labels.
     */
    public int showType;

    //限制改用户分辨率，只能开启分辨率小于此限制的视频
    public int maxSubscribedProfile = 1;

    /**
     * Starts as the low stream type; setSubscribedProfile updates both this and the profile label.
     */
    public NERtcRemoteVideoStreamType subscribedProfile = NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow;

    /**
     * 焦点状态
     */
    public boolean isFocus;

    public AVChatUserUI(Context context, long uid) {
        this(context, uid, null, false, false);
    }

    /**
     * showType has not been set yet here, so the initial nick and center-nick visibility are
     * computed with showType 0.
     */
    public AVChatUserUI(Context context, long uid, String nick, boolean muteVideo, boolean muteAudio) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ne_av_chat_user_view, null);
        avUserContainer = rootView.findViewById(R.id.rl_av_user_container);

        renderView = rootView.findViewById(R.id.rtc_video_view);
        ivAVStatus = rootView.findViewById(R.id.iv_av_user_status_icon);
        tvNick = rootView.findViewById(R.id.tv_av_user_nick);
        tvCenterNick = rootView.findViewById(R.id.tv_av_user_center_nick);
        tvStatusVolume = rootView.findViewById(R.id.tv_status_volume);
        tvStatusProfile = rootView.findViewById(R.id.tv_status_profile);
        tvStatusUid = rootView.findViewById(R.id.tv_status_uid);
        borderView = rootView.findViewById(R.id.v_border);

        // Aspect fit keeps the whole frame visible and leaves bars when the tile and video ratios
        // differ.
        renderView.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_FIT);
        setFocus(false);
        setUid(uid);
        setNick(nick);
        setMuteVideo(muteVideo);
        setMuteAudio(muteAudio);
    }

    /**
     * setNick(null) stores a single space, and the final assignment replaces it with null, so
     * getNick returns null while the labels show a space. setVolume runs after setStatusInfo and
     * overwrites the text with 音量：0. isSelf, isVideoStart, subscribeVideoState, showType and the
     * subscribed profiles are left unchanged.
     */
    public void reset() {
        setUid(0);
        setMuteVideo(false);
        setMuteAudio(false);
        setNick(null);
        setFocus(false);
        setStatusInfo("");
        setVolume(0);
        setMainPicture(false);
        this.nick = null;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public NERtcVideoView getRenderView() {
        return renderView;
    }

    public int getMaxSubscribedProfile() {
        return maxSubscribedProfile;
    }

    public NERtcRemoteVideoStreamType getSubscribedProfile() {
        return subscribedProfile;
    }

    public long getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public boolean getSubscribeStreamState() {
        return subscribeVideoState;
    }

    public boolean isMainPicture() {
        return isMainPicture;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isVideoStart() {
        return isVideoStart;
    }

    public void setMaxSubscribedProfile(int profile) {
        maxSubscribedProfile = profile;
    }

    public void setSubscribedProfile(NERtcRemoteVideoStreamType profile) {
        subscribedProfile = profile;
        // Visibility is recomputed from Constant.openShowAudioProfile on every call, so toggling
        // the flag takes effect on the next profile update.
        if (Constant.openShowAudioProfile) {
            tvStatusProfile.setVisibility(View.VISIBLE);
            tvStatusProfile.setText("分辨率：" + subscribedProfile);
        } else {
            tvStatusProfile.setVisibility(View.GONE);
        }
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A null nick becomes one space, so the labels never receive null. In screen-share mode only
     * the corner label gets the share suffix from resources, and the center label always shows the
     * bare nick.
     */
    public void setNick(String nick) {
        if (nick == null) {
            nick = " ";
        }
        if (showType == Constant.SHOW_TYPE_SCREEN_SHARE) {
            tvNick.setText(nick + NEMeetingSDK.getInstance().getApplication().getString(R.string.who_share_screen));
        } else {
            tvNick.setText(nick);
        }
        tvCenterNick.setText(nick);
        this.nick = nick;
    }

    /**
     * Writes only the corner label and leaves the stored nick and the center label alone, so a
     * later setNick overwrites it.
     */
    public void setNickTV(String nick) {
        tvNick.setText(nick);
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
        // The status icon is shown only while audio is muted.
        ivAVStatus.setVisibility(muteAudio ? View.VISIBLE : View.GONE);
    }

    /**
     * The center nick stands in for the video while video is muted, except in screen-share mode,
     * where it is always hidden; renderView visibility is not changed here.
     */
    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
        if (showType == Constant.SHOW_TYPE_SCREEN_SHARE) {
            tvCenterNick.setVisibility(View.GONE);
        } else {
            tvCenterNick.setVisibility(muteVideo ? View.VISIBLE : View.GONE);
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        // Goes through setStatusInfo, so when volume display is on, the uid label is refreshed
        // too.
        setStatusInfo("音量：" + volume);
    }

    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    /**
     * The video view is visible only when both isVideoStart and the subscribe state are true.
     * INVISIBLE rather than GONE keeps the tile's layout size.
     */
    public void setSubscribeStreamState(boolean state) {
        subscribeVideoState = state;
        if (isVideoStart && subscribeVideoState) {
            renderView.setVisibility(View.VISIBLE);
        } else {
            renderView.setVisibility(View.INVISIBLE);
        }
    }

    public void setMainPicture(boolean mainPicture) {
        LogUtil.d(TAG, "setMainPicture uid = " + uid + ", mainPicture = " + mainPicture);
        isMainPicture = mainPicture;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Only stores the flag; renderView visibility changes on the next setSubscribeStreamState
     * call, so call this one first.
     */
    public void setVideoStart(boolean videoStart) {
        isVideoStart = videoStart;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setContainerBackgroundResource(int resId) {
        avUserContainer.setBackgroundResource(resId);
    }

    public void setCenterTextSize(int size) {
        // The size is taken in dp, not pixels.
        tvCenterNick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setBorderViewVisibility(int visibility) {
        borderView.setVisibility(visibility);
    }

    /**
     * The info text and the uid label both follow Constant.openShowAudioVolume; when the flag is
     * off, both are hidden and info is discarded. With the flag on and uid 1001, the uid label
     * reads uid = 1001.
     */
    public void setStatusInfo(String info) {
        if (Constant.openShowAudioVolume) {
            tvStatusVolume.setVisibility(View.VISIBLE);
            tvStatusVolume.setText(info);
            tvStatusUid.setVisibility(View.VISIBLE);
            tvStatusUid.setText("uid = " + uid);
        } else {
            tvStatusVolume.setVisibility(View.GONE);
            tvStatusUid.setVisibility(View.GONE);
        }
    }

}
