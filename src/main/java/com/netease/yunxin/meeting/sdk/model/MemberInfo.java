/*
 * Models one meeting member and converts it to and from the org.json object used inside
 * MeetingInfo's members array. Field names differ from the keys: avUid is avRoomUid, userId is
 * accountId and nick is nickName, and the mute states are written as video and audio. Host and
 * focus status are not stored per member when read; isFocus and isMaster compare userId against
 * MeetingMembersManager's current ids. Identity in sets is the pair of userId and avUid.
 */
package com.netease.yunxin.meeting.sdk.model;

import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo {
    public String userId;               //用户id
    public String nick;               //昵称
    /**
     * Starts at NO_MUTE, but pareJson overwrites it with 0 when the video key is missing.
     */
    public int videoMuteStatus = Constant.MuteStatus.NO_MUTE;//视频禁言状态 1：无，2：静音，3：强制静音
    public int audioMuteStatus = Constant.MuteStatus.NO_MUTE;//音频禁言状态 1：无，2：静音，3：强制静音，4：举手
    public long avUid; //软摄像头控制Id
    public int clientType;//设备类型 0-unknown 1-ios 2-pc 3-web 4-rest 5-Android
    public int roleType;//角色类型： 1：参会人。2：主持人。3：管理员。4：会议室
    public boolean isFocus;
    public boolean isMaster;
    public List<HandsUp> handsUps;

    /**
     * Null data gives null, which MeetingInfo.packData skips. isFocus and isMaster are written
     * from the live manager state, not from the fields of the same name.
     */
    public static JSONObject packData(MemberInfo data) throws JSONException {
        if (data == null) {
            return null;
        }
        JSONObject memberObject = new JSONObject();
        memberObject.put("avRoomUid", data.getAVUid());
        memberObject.put("accountId", data.getUserId());
        memberObject.put("nickName", data.getNick());
        memberObject.put("roleType", data.getRoleType());
        memberObject.put("video", data.getVideoMuteStatus());
        memberObject.put("audio", data.getAudioMuteStatus());
        memberObject.put("clientType", data.getClientType());
        memberObject.put("isFocus", data.isFocus());
        memberObject.put("isMaster", data.isMaster());
        List<HandsUp> handsUps = data.getHandsUps();
        // A null list omits handsUps entirely; null entries inside it are skipped, so the array
        // may be shorter than the list.
        if (handsUps != null) {
            JSONArray handsUpArray = new JSONArray();
            for (HandsUp handsUp : handsUps) {
                if (handsUp != null) {
                    JSONObject handsUpObject = new JSONObject();
                    handsUpObject.put("handsUpType", handsUp.getHandsUpType());
                    handsUpObject.put("handsUpTime", handsUp.getHandsUpTime());
                    handsUpObject.put("status", handsUp.getStatus());
                    handsUpArray.put(handsUpObject);
                }

            }
            memberObject.put("handsUps", handsUpArray);
        }
        return memberObject;
    }


    /**
     * Reads the packData layout; missing keys fall back to the org.json defaults of 0 and empty
     * string. The isFocus and isMaster keys are not read, since those getters look up the manager
     * each time.
     */
    public static MemberInfo pareJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MemberInfo memberInfo = new MemberInfo();
        String accountId = jsonObject.optString("accountId");
        String nick = jsonObject.optString("nickName");
        int videoMuteStatus = jsonObject.optInt("video");
        int audioMuteStatus = jsonObject.optInt("audio");
        int clientType = jsonObject.optInt("clientType");
        int roleType = jsonObject.optInt("roleType");
        long avRoomUid = jsonObject.optLong("avRoomUid");
        final JSONArray optJSONArray = jsonObject.optJSONArray("handsUps");

        memberInfo.setUserId(accountId);
        memberInfo.setNick(nick);
        memberInfo.setVideoMuteStatus(videoMuteStatus);
        memberInfo.setAudioMuteStatus(audioMuteStatus);
        memberInfo.setAvUid(avRoomUid);
        memberInfo.setClientType(clientType);
        memberInfo.setRoleType(roleType);
        // handsUps stays null when the key is absent; non-object array items are dropped.
        if (optJSONArray != null) {
            List<HandsUp> list = new ArrayList<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject item = optJSONArray.optJSONObject(i);
                if(item!=null){
                    HandsUp temp = new HandsUp();
                    temp.setHandsUpType(item.optInt("handsUpType"));
                    temp.setStatus(item.optInt("status"));
                    temp.setHandsUpTime(item.optLong("handsUpTime"));
                    list.add(temp);
                }
            }
            memberInfo.setHandsUps(list);
        }

        return memberInfo;
    }

    public boolean isFocus() {
        // TextUtils.equals treats two nulls as equal, so a member with a null userId counts as
        // focus while the manager has no focus id.
        return TextUtils.equals(MeetingMembersManager.getInstance().getFocusUserId(), userId);
    }

    public boolean isMaster() {
        return TextUtils.equals(MeetingMembersManager.getInstance().getMasterUserId(), userId);
    }

    public String getNick() {
        return nick;
    }


    public long getAVUid() {
        return avUid;
    }

    public int getAudioMuteStatus() {
        return audioMuteStatus;
    }

    public int getClientType() {
        return clientType;
    }

    public List<HandsUp> getHandsUps() {
        return handsUps;
    }

    public int getRoleType() {
        return roleType;
    }

    public String getUserId() {
        return userId;
    }

    public int getVideoMuteStatus() {
        return videoMuteStatus;
    }

    /**
     * Any code other than NO_MUTE counts, including forced mute and the hands-up code 4.
     */
    public boolean isMuteAudio() {
        return audioMuteStatus != Constant.MuteStatus.NO_MUTE;
    }

    public boolean isMuteVideo() {
        return videoMuteStatus != Constant.MuteStatus.NO_MUTE;
    }

    public void setAudioMuteStatus(int audioMuteStatus) {
        this.audioMuteStatus = audioMuteStatus;
    }

    public void setAvUid(long avUid) {
        this.avUid = avUid;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setHandsUps(List<HandsUp> handsUps) {
        this.handsUps = handsUps;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoMuteStatus(int videoMuteStatus) {
        this.videoMuteStatus = videoMuteStatus;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals; for example, userId "abc" with avUid 42 hashes
        // "abc42". Changing userId or avUid while the member sits in a HashSet leaves it filed
        // under the old hash.
        return (userId + avUid).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof MemberInfo)) {
            return false;
        }
        MemberInfo info = (MemberInfo) obj;
        // Nick, mute states and role are ignored, so a member with an updated status still equals
        // its older copy.
        return TextUtils.equals(userId, info.userId) && avUid == info.avUid;
    }
}
