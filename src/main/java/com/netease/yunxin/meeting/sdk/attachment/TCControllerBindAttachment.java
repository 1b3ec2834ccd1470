/*
 * Message carrying a nickname, account id, code, device id and protocol version string, written
 * with putOpt on top of controllerDeviceId and read back into the same fields.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCControllerBindAttachment extends TCBaseAttachment {

    public String nick;

    public String account;

    public String code;

    public String deviceId;

    public String getNick() {
        return nick;
    }

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String controllerProtocolVersion;

    public String getControllerProtocolVersion() {
        return controllerProtocolVersion;
    }

    /**
     * This is the only constructor, so senders set the public fields directly before packing.
     */
    public TCControllerBindAttachment() {
        super(TCProtocol.TC_CONTROLLER_BIND);
    }

    @Override
    public JSONObject packData() throws JSONException {
        // Each putOpt skips a null field, so an unset value is simply absent from the payload.
        JSONObject data = super.packData();
        data.putOpt("nickName", nick);
        data.putOpt("accountId", account);
        data.putOpt("code", code);
        data.putOpt("deviceId", deviceId);
        data.putOpt("controllerProtocolVersion", controllerProtocolVersion);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys become empty strings, so no field is null after parsing.
        nick = data.optString("nickName");
        account = data.optString("accountId");
        code = data.optString("code");
        deviceId = data.optString("deviceId");
        controllerProtocolVersion = data.optString("controllerProtocolVersion");
    }
}
