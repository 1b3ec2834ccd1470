/*
 * Integer role codes stored in MemberInfo.roleType; isHide is true only for code 4.
 */
package com.netease.yunxin.meeting.sdk.model;

public class RoleType {
    /**
     * 角色类型： 1：参会人。2：主持人。3：管理员。
     */
    public final static int normal = 1;
    public final static int host = 2;
    public final static int manager = 3;
    public final static int hide = 4;//隐式会议室

    public static boolean isHide(int role) {
        return role == hide;
    }

}
