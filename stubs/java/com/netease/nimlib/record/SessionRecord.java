package com.netease.nimlib.record;

/**
 * Stand-in for the IM SDK's internals (absent here): a record of one IM session (held in
 * SdkState's list; nothing in this project reads its content).
 */
public class SessionRecord {
}
