/*
 * Plain data holder for bucket, cid, file name, upload token, session id and uid. Each field has a
 * getter and a setter and there is no other logic. The fields are also public, so the accessors
 * add no checks.
 */
package com.netease.lava.nertc.interact;

public class RtcLogNosToken {

    public String bucket;

    public long cid;

    public String fileName;

    public String nosToken;

    public String sessionId;

    public long uid;

    public String getBucket() {
        return bucket;
    }

    public long getCid() {
        return cid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNosToken() {
        return nosToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getUid() {
        return uid;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNosToken(String nosToken) {
        this.nosToken = nosToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
