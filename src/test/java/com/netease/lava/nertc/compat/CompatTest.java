package com.netease.lava.nertc.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.impl.GlobalRef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {

    @After
    public void tearDown() {
        Compat.unInit();
    }

    @Test
    public void localConfigGivesThisDeviceItsValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalRef.init(context, "compat-test-key");
        String device = CompatDeviceInfo.sManufacturer + "#" + CompatDeviceInfo.sModel;
        File dir = new File(context.getExternalFilesDir(Compat.CONFIG_PATH), CommonUtil.getAppKeyFileName(GlobalRef.appKey));
        dir.mkdirs();
        Files.write(new File(dir, Compat.LOCAL_CONFIG_FILENAME).toPath(), ("{\"default\":{"
                + "\"common\":{\"audio.aec.type\":1,\"audio.aos.mode\":\"3\",\"audio.aos.tracktype\":9,"
                + "\"audio.profile.music\":{\"audio.aos.recordertype\":\"1\"}},"
                + "\"" + device + "\":{\"audio.aec.type\":2},"
                + "\"another#device\":{\"audio.ns.type\":5}}}").getBytes(StandardCharsets.UTF_8));

        Compat.init(context, null, false);
        Compat.load(false, 2);

        // the device's own entry wins over common; values are converted and checked per key
        assertEquals(2, Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, -1));
        assertEquals(3, Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        assertEquals(-1, Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        assertEquals(-1, Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, -1));
        // the music scenario loads the music profile
        assertEquals(1, Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        assertFalse(Compat.contains(CompatibleKey.KEY_AUDIO_PROFILE_MUSIC));

        // a headset switches the echo canceller off over every source
        Compat.setAudioOutputDevice(1);
        assertEquals(0, Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, -1));
        Compat.setAudioOutputDevice(0);
        assertEquals(2, Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, -1));
    }
}
