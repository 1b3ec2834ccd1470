package com.netease.nimlib.sdk.msg.attachment;

/**
 * Stand-in for the IM SDK (absent here): the attachment of a custom message or notification.
 */
public interface MsgAttachment {

    String toJson(boolean send);
}
