/*
 * Declares an empty request model for login with no fields.
 */
package com.netease.yunxin.meeting.sdk.remote.http.model.login;

public class LoginRequestModel {
}
