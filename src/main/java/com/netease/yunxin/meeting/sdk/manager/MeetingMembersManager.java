/*
 * Keeps one process-wide cache of the current meeting: host, focus user, screen sharers, subject,
 * SIP id and the member set. queryMeetingInfoAll and queryMeetingInfoByUid ask
 * NimApi.queryMeetingInfoByIM for the data. On a non-null success they record the host with
 * AnalyticsManager, write the result into the cache through update2Cache, and then hand it to the
 * caller's callback. The find methods walk the cached members and return the first match or null.
 * They share the instance lock with update2Cache, so a lookup never interleaves with a merge.
 * clear swaps in an empty MeetingInfo.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.model.MeetingInfo;
import com.netease.yunxin.meeting.sdk.model.MemberInfo;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.NimApi;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.CommonUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * 当前 IM  获取数据
 */
public class MeetingMembersManager {

    public static final String TAG = "MeetingMembersManager";

    /**
     * getInstance reads this without locking; volatile makes the constructed instance fully
     * visible to any thread that sees it non-null, which the double-checked locking relies on.
     */
    public static volatile MeetingMembersManager mInstance;

    public MeetingInfo meetingInfo = new MeetingInfo();

    public static MeetingMembersManager getInstance() {
        if (mInstance == null) {
            synchronized (MeetingMembersManager.class) {
                if (mInstance == null) {
                    mInstance = new MeetingMembersManager();
                }
            }
        }
        return mInstance;
    }

    public void clear() {
        // Replaces the object instead of emptying it, so a member set handed out earlier by
        // getMembers keeps its old contents.
        meetingInfo = new MeetingInfo();
    }

    /**
     * fullList is true for a query started from uid 0 or below, whose result is treated as the
     * full member list.
     */
    private synchronized void update2Cache(MeetingInfo result, boolean fullList) {
        // The scalar fields take the result's values on every call, partial queries included; only
        // the members get merged.
        meetingInfo.setMasterUserId(result.getMasterUserId());
        meetingInfo.setFocusUserId(result.getFocusUserId());
        meetingInfo.setScreenSharersUidSet(result.getScreenSharersUidSet());
        meetingInfo.setSubject(result.getSubject());
        meetingInfo.setSipCid(result.getSipCid());
        Set<MemberInfo> members = meetingInfo.getMembers();

        Set<MemberInfo> newMember = result.getMembers();
        // A full query, or a cache with no members yet, adopts the new set as is. Otherwise the
        // sets merge: with cached {A, B} and a partial result {B2, C}, where B2 equals B under
        // MemberInfo.equals, removeAll drops B and addAll inserts B2 and C, giving {A, B2, C}.
        // Without the removeAll, Set.add would keep the stale B.
        if (fullList || CommonUtil.isEmpty(members)) {
            meetingInfo.setMembers(newMember);
        } else {
            members.removeAll(newMember);
            members.addAll(newMember);
        }
    }

    /**
     * 根据 AV uid  查找对应 MemberInfo
     *
     * @param AVUid 音视频 SDK 对应 uid
     * @return MemberInfo
     */
    public synchronized MemberInfo findByAVUid(long AVUid) {
        Set<MemberInfo> members = meetingInfo.getMembers();
        if (CommonUtil.isEmpty(members)) {
            return null;
        }
        // Returns the first member with that uid in the set's iteration order; null if the cache
        // is empty or nothing matches.
        for (MemberInfo member : members) {
            if (AVUid == member.getAVUid()) {
                return member;
            }
        }
        return null;
    }

    /**
     * 根据 AV uid  找到并移除对应 MemberInfo
     *
     * @param AVUid 音视频 SDK 对应 uid
     */
    public synchronized void removeByAvUid(long AVUid) {
        Set<MemberInfo> members = meetingInfo.getMembers();
        // Removing through the iterator avoids a ConcurrentModificationException, and the break
        // means only the first member with that uid is removed.
        Iterator<MemberInfo> iterator = members.iterator();
        while (iterator.hasNext()) {
            MemberInfo info = iterator.next();
            if (info.getAVUid() == AVUid) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 根据 userId 查找对应 MemberInfo
     *
     * @param userId 成员 userId
     * @return MemberInfo
     */
    public synchronized MemberInfo findByUserId(String userId) {
        Set<MemberInfo> members = meetingInfo.getMembers();
        if (CommonUtil.isEmpty(members)) {
            return null;
        }
        for (MemberInfo member : members) {
            // TextUtils.equals treats two nulls as equal, so a null userId matches a member whose
            // userId is null.
            if (TextUtils.equals(userId, member.getUserId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * 查找当前焦点用户对应 MemberInfo
     *
     * @return MemberInfo
     */
    public synchronized MemberInfo findFocus() {
        Set<MemberInfo> members = meetingInfo.getMembers();
        if (CommonUtil.isEmpty(members)) {
            return null;
        }
        for (MemberInfo member : members) {
            if (member.isFocus()) {
                return member;
            }
        }
        return null;
    }

    /**
     * 查找除自己之外的第一个用户对应 MemberInfo
     *
     * @return MemberInfo
     */
    public synchronized MemberInfo findAnyOther() {
        Set<MemberInfo> members = meetingInfo.getMembers();
        if (CommonUtil.isEmpty(members)) {
            return null;
        }
        for (MemberInfo member : members) {
            // The current account is read from BindManager for each member. The first member whose
            // userId differs is returned, so the choice depends on the set's iteration order.
            if (!TextUtils.equals(BindManager.getInstance().getCurrentAccount(), member.getUserId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * 查找当前主持人对应 MemberInfo
     *
     * @return MemberInfo
     */
    public synchronized MemberInfo findMaster() {
        Set<MemberInfo> members = meetingInfo.getMembers();
        if (CommonUtil.isEmpty(members)) {
            return null;
        }
        for (MemberInfo member : members) {
            if (member.isMaster()) {
                return member;
            }
        }
        return null;
    }

    /**
     * ------------------------------类get方法-------------------------------------
     **/

    public synchronized Set<MemberInfo> getMembers() {
        // The lock covers only this read; a caller that iterates the returned set later is not
        // synchronized with update2Cache.
        return meetingInfo.getMembers();
    }

    public synchronized String getFocusUserId() {
        return meetingInfo.getFocusUserId();
    }

    public synchronized String getMasterUserId() {
        return meetingInfo.getMasterUserId();
    }

    public Set<String> getScreenSharersUidSet() {
        return meetingInfo == null ? null : meetingInfo.getScreenSharersUidSet();
    }

    /**
     * 查询会议信息
     *
     * @param meetingId 会议号
     */
    public synchronized void queryMeetingInfoAll(final String meetingId, final BaseApi.HttpResultCallback<MeetingInfo> callback) {
        // Starting from uid 0 marks the result as the full list, so update2Cache replaces the
        // cached members instead of merging.
        queryMeetingInfoByUid(meetingId, 0, callback);
    }

    /**
     * 查询会议信息
     *
     * @param meetingId 会议号
     * @param uid       起始点 uid
     */
    public synchronized void queryMeetingInfoByUid(final String meetingId, final long uid, final BaseApi.HttpResultCallback<MeetingInfo> callback) {
        NimApi.queryMeetingInfoByIM(meetingId, uid, new BaseApi.HttpResultCallback<MeetingInfo>() {
            @Override
            public void onSuccess(MeetingInfo result) {
                if (result != null) {
                    AnalyticsManager.getInstance().setHostUid(result.getMasterUserId());
                    // The host id goes to AnalyticsManager before the cache is touched; a query
                    // from uid 42, for instance, gives fullList false and a merge.
                    update2Cache(result, uid <= 0);
                    callback.onSuccess(result);
                } else {
                    LogUtil.e(TAG, "queryMeetingInfoByIM onSuccess but result = null");
                    // A null body is turned into onException, so the caller's onSuccess never
                    // receives null and the cache is left unchanged.
                    callback.onException(new IllegalStateException("queryMeetingInfoByIM onSuccess but result = null"));
                }
            }

            @Override
            public void onException(Throwable t) {
                // Exceptions and failures are passed through unchanged and leave the cache as it
                // was.
                callback.onException(t);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

}
