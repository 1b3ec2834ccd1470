/*
 * Turns the JSON text of a custom message into a typed attachment for the messaging library and
 * builds the matching outgoing envelope. parse reads the integer type, gets an empty attachment
 * from createAttachmentByType, then fills it from the nested data object; packToJson writes the
 * same type, subType and data keys that parse reads.
 */
package com.netease.yunxin.meeting.sdk.attachment.parser;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.yunxin.meeting.sdk.attachment.AbsCustomAttachment;
import com.netease.yunxin.meeting.sdk.attachment.AudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.HandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.LockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.ScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateMasterAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateNickAttachment;
import com.netease.yunxin.meeting.sdk.attachment.VideoControlAttachment;
import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {

    public static final String TAG = "CustomAttachParser";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SUB_TYPE = "subType";
    public static final String KEY_DATA_TYPE = "data";

    /**
     * 解析附件
     *
     * @param json 从服务器收到的消息
     */
    @Override
    public MsgAttachment parse(String json) {
        // Null or empty text yields no attachment.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        MsgAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            // A missing type reads as 0, and data that is absent or not an object reads as null.
            int type = object.optInt(KEY_TYPE);
            JSONObject data = object.optJSONObject(KEY_DATA_TYPE);
            attachment = createAttachmentByType(type);
            // With null data a known type still returns an empty attachment; an unknown type
            // returns null.
            if (null != data && null != attachment) {
                // Tested first, so a TCAttachment never takes the subType branch.
                if (attachment instanceof TCAttachment) {
                    ((TCAttachment) attachment).fromJson(data);
                } else if (attachment instanceof AbsCustomAttachment) {
                    // Taken from the outer envelope, not from data, and set before fromJson reads
                    // the data; a missing subType reads as 0.
                    int subType = object.optInt(KEY_SUB_TYPE);
                    ((AbsCustomAttachment) attachment).setSubType(subType);
                    ((AbsCustomAttachment) attachment).fromJson(data);
                }
            }
        } catch (JSONException e) {
            // If the text is not a JSON object the constructor throws before attachment is set, so
            // null is returned after logging.
            e.printStackTrace();
            LogUtil.e(TAG,"parse err , json : " + json,e);
        }
        return attachment;
    }

    /**
     * Maps each listed ServerProtocol type to a new, empty attachment; any other value gives null,
     * which parse returns as is.
     */
    private MsgAttachment createAttachmentByType(int type) {
        MsgAttachment attachment;
        switch (type) {
            case ServerProtocol.AUDIO_CONTROL:

                attachment = new AudioControlAttachment();

                break;
            case ServerProtocol.VIDEO_CONTROL:

                attachment = new VideoControlAttachment();

                break;
            case ServerProtocol.UPDATE_SPEAKER:

                attachment = new UpdateFocusAttachment();

                break;
            case ServerProtocol.UPDATE_MASTER:

                attachment = new UpdateMasterAttachment();

                break;
            case ServerProtocol.UPDATE_NICK:

                attachment = new UpdateNickAttachment();

                break;
            case ServerProtocol.SCREEN_SHARE:

                attachment = new ScreenShareAttachment();

                break;
            case ServerProtocol.TC:

                attachment = new TCAttachment();

                break;
            case ServerProtocol.HANDS_UP:

                attachment = new HandsUpAttachment();

                break;
            case ServerProtocol.LOCK_STATUS_CHANGE:

                attachment = new LockStatusChangeAttachment();

                break;
            default:
                attachment = null;
                break;
        }
        return attachment;
    }

    /**
     * type and subType are always written, while putOpt leaves data out when null: packToJson(3,
     * 1, {"on":true}) gives {"type":3,"subType":1,"data":{"on":true}}. On a JSONException the
     * partly built object is returned.
     */
    public static JSONObject packToJson(int type,int subType ,JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_TYPE, type);
            json.putOpt(KEY_SUB_TYPE, subType);
            json.putOpt(KEY_DATA_TYPE, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
