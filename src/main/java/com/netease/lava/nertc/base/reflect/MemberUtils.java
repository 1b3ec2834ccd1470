package com.netease.lava.nertc.base.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * <p>Utility code for {@link java.lang.reflect.Constructor}s,
 * {@link java.lang.reflect.Field}s, and {@link java.lang.reflect.Method}s.
 *
 */
public class MemberUtils {

    /**
     * Mask of the access modifier bits (public, protected, private).
     */
    public static final int ACCESS_TEST = Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE;
    /**
     * <p>Tests whether the given modifiers describe package access.</p>
     *
     *
     * @return {@code true} if method is package access
     */
    public static boolean isPackageAccess(final int modifiers) {
        // Package access means none of the three access bits is set: static-only modifiers give
        // true, any set public, protected or private bit gives false.
        return (modifiers & ACCESS_TEST) == 0;
    }

    /**
     * <p>Attempts to setAccessible on the member, swallowing security exceptions.
     * Returns true iff it was a success, false in ALL other cases.</p>
     *
     * @param m               The member to make accessible
     * @return true on success
     */
    public static boolean setAccessibleWorkaround(final AccessibleObject m) {
        // False here also covers an already accessible member, so false does not mean the member
        // is unusable.
        if (m == null || m.isAccessible()) {
            return false;
        }
        // m must also be a Member (field, method or constructor), or this cast throws
        // ClassCastException.
        final Member mem = (Member) m;
        // Only public members declared in package-private classes are forced accessible; every
        // other member returns false unchanged.
        if (!m.isAccessible() && Modifier.isPublic(mem.getModifiers()) && isPackageAccess(mem.getDeclaringClass().getModifiers())) {
            try {
                m.setAccessible(true);
                return true;
            } catch (final SecurityException e) {
                // The SecurityException is swallowed, so the caller only ever sees false.
                return false;
            }
        }
        return false;
    }
}
