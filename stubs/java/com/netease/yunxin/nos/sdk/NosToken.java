package com.netease.yunxin.nos.sdk;

/**
 * Stand-in for the upload SDK's upload token (bucket, object name, token, expiry).
 */
public class NosToken {
    public String bucket;
    public String objectName;
    public String token;
    public long expire;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
