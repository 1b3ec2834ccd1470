package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Stand-in for the IM SDK (absent here): a received IM message.
 */
public interface IMMessage {

    String getUuid();

    int getMsgType();

    MsgAttachment getAttachment();
}
