/*
 * Shows a six-character code across six TextViews, one character per box, inflated from a layout
 * by both constructors. setCode checks the length before writing anything, so a rejected code only
 * logs an error and the boxes keep their previous text.
 */
package com.netease.yunxin.meeting.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.util.LogUtil;

public class CodeView extends LinearLayout {

    public static final String TAG = "CodeView";

    /**
     * The exact length setCode accepts, one character for each of the six TextView fields.
     */
    public static final int CODE_LEN = 6;

    public TextView mTvCode00;
    public TextView mTvCode01;
    public TextView mTvCode02;
    public TextView mTvCode03;
    public TextView mTvCode04;
    public TextView mTvCode05;

    public CodeView(Context context) {
        super(context, null);
        initView();
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates with this view as the root, so the layout's children attach here and findViewById
     * resolves within them. Both constructors call it, so the fields are set before setCode can be
     * used.
     */
    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.ne_code_view, this);

        mTvCode00 = findViewById(R.id.tv_code_00);
        mTvCode01 = findViewById(R.id.tv_code_01);
        mTvCode02 = findViewById(R.id.tv_code_02);
        mTvCode03 = findViewById(R.id.tv_code_03);
        mTvCode04 = findViewById(R.id.tv_code_04);
        mTvCode05 = findViewById(R.id.tv_code_05);
    }

    /**
     * Character i goes into box i: "123456" puts "1" in the first box and "6" in the last. Null,
     * empty or any length other than 6 logs and returns without touching the boxes.
     */
    public void setCode(String code) {
        if (TextUtils.isEmpty(code) || code.length() != CODE_LEN) {
            LogUtil.e(TAG, "code length error, code = " + code);
            return;
        }
        mTvCode00.setText(String.valueOf(code.charAt(0)));
        mTvCode01.setText(String.valueOf(code.charAt(1)));
        mTvCode02.setText(String.valueOf(code.charAt(2)));
        mTvCode03.setText(String.valueOf(code.charAt(3)));
        mTvCode04.setText(String.valueOf(code.charAt(4)));
        mTvCode05.setText(String.valueOf(code.charAt(5)));
    }
}
