package com.netease.nimlib.plugin.interact;

/**
 * Stand-in for the IM SDK's internals (absent here): what the chat room plugin offers the core.
 */
public interface IChatRoomInteract {

    String getRoomLinkAddress(String roomId);
}
