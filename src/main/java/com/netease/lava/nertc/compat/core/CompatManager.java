/*
 * Keeps an ordered set of compatibility sources (CompatItem) and answers lookups across them under
 * one lock. adapt returns the first non-null value in sort order. adaptList walks the sources in
 * reverse and merges ImmutableArray or MutableArray values, so sources earlier in the order apply
 * their includes and excludes last. registerAdaptor keeps the list sorted and records the latest
 * OverrideAllCompatItem; load, reload and dump forward to every source.
 */
package com.netease.lava.nertc.compat.core;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.compat.info.CompatItem;
import com.netease.lava.nertc.compat.info.OverrideAllCompatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompatManager {
    public static final String TAG = "Compat";

    /**
     * Guards mCompatItems and the assignments to overrideAllCompatItem; every method that walks
     * the list holds it.
     */
    public final Object mLock = new Object();
    /**
     * Kept sorted after each registration. Collections.sort needs CompatItem to be Comparable, and
     * that ordering sets lookup priority.
     */
    public final List<CompatItem> mCompatItems = new ArrayList<>(5);
    public OverrideAllCompatItem overrideAllCompatItem;

    /**
     * A null varargs array is tolerated, and null entries are dropped by registerAdaptor.
     */
    public CompatManager(CompatItem... items) {
        if (items != null) {
            for (CompatItem item : items) {
                registerAdaptor(item);
            }
        }
    }

    /**
     * Returns the first non-null result in sorted order. A ClassCastException raised inside an
     * item's adapt is logged and that item is skipped. The cast to T is unchecked, so a wrong type
     * only fails at the caller.
     */
    public <T> T adapt(String key) {
        T result = null;
        if (key != null && key.length() > 0) {
            synchronized (mLock) {
                for (CompatItem item : mCompatItems) {
                    try {
                        result = (T) item.adapt(key);
                    } catch (ClassCastException e) {
                        result = null;
                        Trace.e(TAG, e.getMessage());
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        Trace.d(TAG, "find: " + key + " -> " + result);
        return result;
    }

    /**
     * If the last item includes [a, b] and the first is a MutableArray including [c] and excluding
     * [a], the steps are [a, b], then [a, b, c], then [b, c]. Unlike adapt, the key is not checked
     * for null or empty.
     */
    public <T> List<T> adaptList(String key) {
        List<T> result;
        synchronized (mLock) {
            result = new ArrayList<>();
            for (int i = mCompatItems.size() - 1; i >= 0; --i) {
                CompatItem adaptor = mCompatItems.get(i);
                Object array = adaptor.adapt(key);
                if (array != null) {
                    try {
                        if (array instanceof ImmutableArray) {
                            ImmutableArray imArray = ImmutableArray.class.cast(array);
                            Collections.addAll(result, (T[]) imArray.mIncludes);
                            if (array instanceof MutableArray) {
                                MutableArray maArray = MutableArray.class.cast(array);
                                result.removeAll(Arrays.asList((T[]) maArray.mExcludes));
                            }
                        }
                    } catch (ClassCastException e) {
                        result = Collections.emptyList();
                        Trace.e(TAG, e.getMessage());
                    }
                }
            }
        }
        Trace.d(TAG, "find: " + key + " -> " + result);
        return result;
    }

    public boolean contains(String key) {
        if (key != null && key.length() > 0) {
            synchronized (mLock) {
                for (CompatItem item : this.mCompatItems) {
                    if (item.contains(key)) {
                        return true;
                    }
                }
               return false;
            }
        }
        return false;
    }



    public void dump() {
        synchronized (mLock) {
            for (CompatItem item : this.mCompatItems) {
                Trace.i(TAG, "dump " + item.getInfo().key + " =>\n" + item.print());
                Trace.i(TAG, "=======================================================");
            }
        }
    }

    public OverrideAllCompatItem getOverrideAllCompatItem() {
        return overrideAllCompatItem;
    }

    public void load(CompatibleKey.Key key) {
        synchronized (mLock) {
            for (CompatItem item : this.mCompatItems) {
                item.load(key.key);
            }
        }
    }

    /**
     * Removing before adding keeps an equal item from being listed twice, and the re-sort puts it
     * in its priority slot. Registering another OverrideAllCompatItem replaces the reference but
     * keeps the older one in the list.
     */
    public void registerAdaptor(CompatItem item) {
        if (item == null) {
            return;
        }
        synchronized (mLock) {
            mCompatItems.remove(item);
            mCompatItems.add(item);
            Collections.sort(mCompatItems);
            if (item instanceof OverrideAllCompatItem) {
                overrideAllCompatItem = (OverrideAllCompatItem) item;
            }
        }
    }

    public void reload(boolean force) {
        synchronized (mLock) {
            for (CompatItem item : this.mCompatItems) {
                item.reload(force);
            }
        }
    }

    /**
     * 完全清空引用，释放内存
     */
    public void unregisterAllAdaptors() {
        // Clears both the sources and the override reference, so later lookups find nothing until
        // items are registered again.
        synchronized (mLock) {
            mCompatItems.clear();
            overrideAllCompatItem = null;
        }
    }
}
