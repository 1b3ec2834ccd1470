package com.netease.lava.nertc.interact;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.log.LogFileEvent;

/**
 * Uploads the SDK log or the audio dump of a call: the report SDK zips and uploads the file, then
 * reports it with the call's channel and uid.
 */
public class UploadFileRequest {

    public static void commit(String path, UploadType type, long cid, long uid) {
        Trace.i("UploadFileRequest", "commit " + type + " : " + path + " , cid : " + cid + " , uid : " + uid);
        switch (type) {
            case LOG:
                LogFileEvent.commit(path, cid, uid);
                break;
            case AUDIO_DUMP:
                AudioDumpEvent.commit(path, cid, uid);
                break;
            default:
                Trace.w("UploadFileRequest", "unsupported upload type : " + type);
                break;
        }
    }
}
