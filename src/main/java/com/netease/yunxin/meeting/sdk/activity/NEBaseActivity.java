package com.netease.yunxin.meeting.sdk.activity;

import a.b.k.m;

/**
 * Common base for the meeting and pair-code activities. It adds no members of its own.
 */
public class NEBaseActivity extends m {
}
