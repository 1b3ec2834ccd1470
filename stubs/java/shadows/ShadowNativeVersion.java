package shadows;

import com.netease.lava.base.util.NativeVersion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library's build version (a Robolectric shadow of its native):
 * the library stood in by {@link ShadowLavaRtcEngine} is built as the version the Java layer
 * expects of it.
 */
@Implements(value = NativeVersion.class, isInAndroidSdk = false)
public class ShadowNativeVersion {

    @Implementation
    protected static int buildVersionCode() {
        return 1901;
    }
}
