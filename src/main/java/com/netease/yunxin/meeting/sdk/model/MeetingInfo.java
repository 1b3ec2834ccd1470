/*
 * Converts a meeting snapshot between org.json objects and a plain model. packData writes members
 * at the top level of a given JSONObject and everything else under a nested "meeting" object, and
 * pareJson reads the same layout back, with MemberInfo handling each member entry. Field names
 * differ from the JSON keys: masterUserId maps to hostAccountId, focusUserId to focusAccountId and
 * screenSharersUidSet to screenSharersAccountId. joinControlType is written out, but on reading it
 * is taken from MeetingManager instead of the JSON.
 */
package com.netease.yunxin.meeting.sdk.model;

import com.netease.yunxin.meeting.sdk.manager.MeetingManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingInfo {
    public int audioAllMute;//是否全体禁言
    public String focusUserId;//焦点视频用户id
    public int joinControlType;//入会管控类型
    public String masterUserId;//主持人用户id
    public String meetingId;//会议号
    /**
     * A HashSet, so members with the same userId and avUid collapse to one entry.
     */
    public Set<MemberInfo> members;//会议成员列表
    public String sipCid;//当前会议sipcid
    public String subject;//会议主题
    public Settings settings;
    public Set<String> screenSharersUidSet;

    /**
     * Fills and returns the caller's object rather than a new one; with null data it comes back
     * unchanged. Null members or sharers omit those arrays, and a null Settings omits the settings
     * object.
     */
    public static JSONObject packData(JSONObject jsonObject, MeetingInfo data) throws JSONException {
        if (data != null) {
            if (data.getMembers() != null) {
                JSONArray jsonArray = new JSONArray();
                for (MemberInfo item : data.getMembers()) {
                    JSONObject memberObject = MemberInfo.packData(item);
                    // MemberInfo.packData returns null only for a null entry, so null members are
                    // skipped.
                    if (memberObject != null) {
                        jsonArray.put(memberObject);
                    }
                }
                jsonObject.put("members", jsonArray);
            }
            JSONObject meetingObject = new JSONObject();
            if (data.getScreenSharersUidSet() != null) {
                JSONArray jsonArray = new JSONArray();
                for (String sharerUid : data.getScreenSharersUidSet()) {
                    jsonArray.put(sharerUid);
                }
                meetingObject.putOpt("screenSharersAccountId", jsonArray);

            }
            // org.json's put removes the key when the value is null, so a null meetingId or
            // subject is absent from the output and pareJson later reads it as an empty string.
            meetingObject.put("meetingId", data.getMeetingId());
            meetingObject.put("sipCid", data.getSipCid());
            meetingObject.put("audioAllMute", data.getAudioAllMute());
            meetingObject.put("hostAccountId", data.getMasterUserId());
            meetingObject.put("focusAccountId", data.getFocusUserId());
            meetingObject.put("joinControlType", data.getJoinControlType());
            final Settings settings = data.getSettings();
            if (settings != null) {
                JSONObject settingsObject = new JSONObject();
                settingsObject.put("allowSelfAudioOn", settings.isAllowSelfAudioOn());
                settingsObject.put("attendeeAudioOff", settings.isAttendeeAudioOff());
                meetingObject.put("settings", settingsObject);
            }
            meetingObject.put("subject", data.getSubject());
            jsonObject.put("meeting", meetingObject);
        }
        return jsonObject;
    }

    /**
     * Rebuilds a MeetingInfo from the layout packData produces; a null input gives null. Missing
     * string keys become empty strings and missing numbers 0, following the org.json opt defaults.
     */
    public static MeetingInfo pareJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MeetingInfo meetingInfo = new MeetingInfo();
        JSONArray jsonArray = jsonObject.optJSONArray("members");
        // Precondition: the input must contain a "meeting" object, since every later read goes
        // through data.
        JSONObject data = jsonObject.optJSONObject("meeting");
        String masterUserId = data.optString("hostAccountId");
        String focusUserId = data.optString("focusAccountId");
        String sipCid = data.optString("sipCid");
        String subject = data.optString("subject");
        int audioAllMute = data.optInt("audioAllMute");
        meetingInfo.setAudioAllMute(audioAllMute);
        meetingInfo.setMasterUserId(masterUserId);
        meetingInfo.setFocusUserId(focusUserId);
        meetingInfo.setSipCid(sipCid);
        meetingInfo.setSubject(subject);
        meetingInfo.setMeetingId(data.optString("meetingId"));
        // Taken from MeetingManager's current state, so a round trip through packData does not
        // keep a different joinControlType.
        meetingInfo.setJoinControlType(MeetingManager.getInstance().getJoinControlType());
        final JSONArray optJSONArray = data.optJSONArray("screenSharersAccountId");
        // Without the key the sharer set stays null; with it, repeated uids collapse in the
        // HashSet.
        if (optJSONArray != null) {
            Set<String> set = new HashSet<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                String item = optJSONArray.optString(i);
                set.add(item);
            }
            meetingInfo.setScreenSharersUidSet(set);
        }
        JSONObject settings = data.optJSONObject("settings");
        // Only the two audio flags are copied; a missing flag reads as false.
        if (settings != null) {
            final Settings settings1 = new Settings();
            settings1.setAttendeeAudioOff(settings.optBoolean("attendeeAudioOff"));
            settings1.setAllowSelfAudioOn(settings.optBoolean("allowSelfAudioOn"));
            meetingInfo.setSettings(settings1);
        }
        // A missing members array yields an empty set, not null, so getMembers after parsing is
        // non-null even when packData omitted the key.
        int len = (jsonArray != null) ? jsonArray.length() : 0;
        Set<MemberInfo> members = new HashSet<>();

        for (int i = 0; i < len; i++) {
            MemberInfo memberInfo = MemberInfo.pareJson(jsonArray.optJSONObject(i));
            if (memberInfo != null) {
                // HashSet.add keeps the first of two entries with the same accountId and
                // avRoomUid; for example, two entries for user "a" with avRoomUid 7 leave one
                // member.
                members.add(memberInfo);
            }
        }
        meetingInfo.setMembers(members);
        return meetingInfo;
    }

    public int getAudioAllMute() {
        return audioAllMute;
    }

    public String getFocusUserId() {
        return focusUserId;
    }

    public int getJoinControlType() {
        return joinControlType;
    }

    public String getMasterUserId() {
        return masterUserId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public Set<MemberInfo> getMembers() {
        return members;
    }

    public Set<String> getScreenSharersUidSet() {
        return screenSharersUidSet;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getSipCid() {
        return sipCid;
    }

    public String getSubject() {
        return subject;
    }

    public void setAudioAllMute(int audioAllMute) {
        this.audioAllMute = audioAllMute;
    }

    public void setFocusUserId(String focusUserId) {
        this.focusUserId = focusUserId;
    }

    public void setJoinControlType(int joinControlType) {
        this.joinControlType = joinControlType;
    }

    public void setMasterUserId(String masterUserId) {
        this.masterUserId = masterUserId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMembers(Set<MemberInfo> members) {
        this.members = members;
    }

    public void setScreenSharersUidSet(Set<String> screenSharersUidSet) {
        this.screenSharersUidSet = screenSharersUidSet;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setSipCid(String sipCid) {
        this.sipCid = sipCid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
