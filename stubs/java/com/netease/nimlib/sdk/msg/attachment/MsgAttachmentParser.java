package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the IM SDK (absent here): turns the attachment text of a custom message into an
 * attachment.
 */
public interface MsgAttachmentParser extends Serializable {

    MsgAttachment parse(String attach);
}
