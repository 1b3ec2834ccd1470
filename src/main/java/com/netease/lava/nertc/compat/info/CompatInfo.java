package com.netease.lava.nertc.compat.info;

import com.netease.lava.nertc.compat.parser.Parser;

/**
 * Names a configuration source, its precedence (a lower priority value is asked first) and the
 * parser for its raw data.
 */
public class CompatInfo implements Comparable<CompatInfo> {
    public final String key;
    public final int priority;
    public final Parser parser;

    public CompatInfo(String key, int priority, Parser parser) {
        this.key = key;
        this.priority = priority;
        this.parser = parser;
    }

    @Override
    public int compareTo(CompatInfo another) {
        return Integer.compare(priority, another.priority);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CompatInfo) && key.equals(((CompatInfo) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
