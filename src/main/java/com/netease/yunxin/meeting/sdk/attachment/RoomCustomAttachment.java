/*
 * Adds a room id that fromJson reads before handing the object to parseData.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONObject;

/**
 * 房间内相关自定义消息
 */
public abstract class RoomCustomAttachment extends AbsCustomAttachment {

    public String roomCid;

    public RoomCustomAttachment(int type) {
        super(type);
    }

    @Override
    public void fromJson(JSONObject data) {
        if (data != null) {
            // A missing roomCid becomes an empty string, not null.
            roomCid = data.optString("roomCid");
            parseData(data);
        }
    }

    public String getRoomCid() {
        return roomCid;
    }
}
