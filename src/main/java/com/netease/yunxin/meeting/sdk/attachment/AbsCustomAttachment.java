/*
 * Base for message attachments that turn a numeric type and subType plus a subclass payload into
 * JSON and back. Sending runs toJson(boolean) to toJson() to packData(), whose result
 * CustomAttachParser.packToJson combines with type and subType; receiving runs fromJson to
 * parseData. A JSONException while packing is logged and turns into a null result.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.yunxin.meeting.sdk.attachment.parser.CustomAttachParser;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsCustomAttachment implements MsgAttachment {

    /**
     * Set by the constructor and passed to packToJson on every pack.
     */
    public int type;

    public int subType;

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public AbsCustomAttachment(int type) {
        this.type = type;
    }

    @Override
    public String toJson(boolean b) {
        // Stays null when packing failed, so toString can return null too.
        String json = null;
        JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            json = toJson().toString();
        }
        return json;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toString() {
        return toJson(false);
    }

    public JSONObject toJson() {
        try {
            return CustomAttachParser.packToJson(type, subType, packData());
        } catch (JSONException e) {
            LogUtil.d("AbsCustomAttachment", "toJson exception e = " + e.getMessage());
        }
        return null;
    }

    public abstract JSONObject packData() throws JSONException;

    public abstract void parseData(JSONObject data);

    public static final String TAG = "AbsCustomAttachment";
}
