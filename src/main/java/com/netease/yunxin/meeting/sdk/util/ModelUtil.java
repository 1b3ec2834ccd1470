/*
 * Copies audio-control and hands-up attachments into their TC counterparts field by field; a null
 * argument throws NullPointerException.
 */
package com.netease.yunxin.meeting.sdk.util;

import com.netease.yunxin.meeting.sdk.attachment.AudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.HandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHandsUpAttachment;

/**
 * 将Attachment转换为TC模型
 */
public class ModelUtil {

    /**
     * Constructor order is mute status, operating user, then sender; the sub type is not a
     * constructor argument and is copied afterwards.
     */
    public static TCAudioControlAttachment audioControlAttachment2TC(AudioControlAttachment audioControlAttachment) {
        TCAudioControlAttachment audioControlAttachmentTC = new TCAudioControlAttachment(
                audioControlAttachment.getMuteStatus(), audioControlAttachment.getOperateUser(), audioControlAttachment.getFromUser());
        audioControlAttachmentTC.setSubType(audioControlAttachment.getSubType());
        return audioControlAttachmentTC;
    }

    /**
     * Here the sender comes first, then the hands-up state, then the operating user, unlike the
     * audio-control conversion.
     */
    public static TCHandsUpAttachment handsUpAttachment2TC(HandsUpAttachment handsUpAttachment) {
        TCHandsUpAttachment tcHandsUpAttachment = new TCHandsUpAttachment(
               handsUpAttachment.getFromUser(), handsUpAttachment.getHandsUp(), handsUpAttachment.getOperateUser()
        );
        tcHandsUpAttachment.setSubType(handsUpAttachment.getSubType());
        return tcHandsUpAttachment;
    }
}
