/*
 * Plain holder for the TV account info. It carries the IM credentials, a pairing code with its
 * expiry, the account id and token, and the app key. The constructor sets all of them at once.
 */
package com.netease.yunxin.meeting.sdk.model.account;

/**
 * TV账号信息（/v1/sdk/account/tv/accountInfo 的返回）
 */
public class AccountResponseModel {
    public String imAccid;
    public String imToken;
    public String pairingCode;
    public long pairingCodeExpire;
    public String accountId;
    public String accountToken;
    public String appKey;

    public AccountResponseModel(String imAccid, String imToken, String pairingCode, long pairingCodeExpire,
            String accountId, String accountToken, String appKey) {
        this.imAccid = imAccid;
        this.imToken = imToken;
        this.pairingCode = pairingCode;
        this.pairingCodeExpire = pairingCodeExpire;
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.appKey = appKey;
    }
}
