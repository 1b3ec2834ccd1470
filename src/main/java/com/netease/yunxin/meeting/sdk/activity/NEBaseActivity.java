/*
 * Shared base for the SDK's meeting activities; it adds nothing to AppCompatActivity.
 */
package com.netease.yunxin.meeting.sdk.activity;

import androidx.appcompat.app.AppCompatActivity;

public class NEBaseActivity extends AppCompatActivity {
}
