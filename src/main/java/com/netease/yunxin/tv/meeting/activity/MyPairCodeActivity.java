package com.netease.yunxin.tv.meeting.activity;

import com.netease.yunxin.meeting.sdk.activity.NEPairCodeActivity;

/**
 * The launcher: the SDK's pairing screen, injected by MeetingSDKUtil.initSDK.
 */
public class MyPairCodeActivity extends NEPairCodeActivity {
}
