/*
 * Reports a list of av-room uids under "avRoomUidList". The class only packs: parseData leaves
 * uidList untouched.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCRequestJoinersResultAttachment extends TCBaseAttachment {

    public List<Long> uidList;

    public TCRequestJoinersResultAttachment() {
        super(TCProtocol.TC_REQUEST_JOINERS_RESULT);
    }

    public TCRequestJoinersResultAttachment(List<Long> uidList) {
        this();
        this.uidList = uidList;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        JSONArray jsonArray = new JSONArray();
        // A null list leaves the key out entirely, while an empty list sends an empty array.
        if (uidList != null) {
            for (Long item : uidList) {
                // Null entries are skipped, so [1, null, 3] is sent as [1, 3].
                if (item != null) {
                    jsonArray.put(item);
                }
            }
            jsonObject.put("avRoomUidList", jsonArray);
        }
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
