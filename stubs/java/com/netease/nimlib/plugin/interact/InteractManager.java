package com.netease.nimlib.plugin.interact;

/**
 * Stand-in for the IM SDK's internals (absent here): the registry of plugins (chat room) the core
 * talks to. This stand-in has no plugins, so every lookup finds none.
 */
public class InteractManager {

    private static final InteractManager INSTANCE = new InteractManager();

    public static InteractManager getInstance() {
        return INSTANCE;
    }

    public Object getInteract(Class<?> clazz) {
        return null;
    }
}
