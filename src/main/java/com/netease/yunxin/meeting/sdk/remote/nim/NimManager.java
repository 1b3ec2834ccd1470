/*
 * Declares an empty IM manager class with no fields or methods.
 */
package com.netease.yunxin.meeting.sdk.remote.nim;

public class NimManager {
}
