package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Stand-in for the IM SDK (absent here): the message service; only the custom attachment parser is
 * used (this stand-in carries no IM messages, only passthrough notifications).
 */
public class MsgService {

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimCore.attachmentParser = parser;
    }
}
