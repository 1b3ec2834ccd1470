package com.netease.yunxin.tv.meeting.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.yunxin.tv.meeting.config.ServerEnv;

/**
 * The hidden page opened by three quick taps on the meeting screen's logo.
 */
public class EggsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("env : " + ServerEnv.getEnv() + "\nserver : " + ServerEnv.getServer(ServerEnv.isOnline()));
        setContentView(textView);
    }
}
