/*
 * Checks two things about NERtcParameters. Values set through it are copied into NERtcImpl's
 * fields by setParameters. set throws IllegalArgumentException for a wrong type, an unsupported
 * value or an unknown key, and stores nothing in that case.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.lava.nertc.sdk.NERtcParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtcParametersTest {

    @Test
    public void parametersReachTheEngineSettings() {
        NERtcParameters parameters = new NERtcParameters();
        parameters.set(NERtcParameters.KEY_VIDEO_ENCODE_MODE, "media_codec_hardware");
        parameters.set(NERtcParameters.KEY_VIDEO_DECODE_MODE, "media_codec_software");
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_MODE, 2);
        parameters.set(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, false);
        parameters.set(NERtcParameters.KEY_VIDEO_SEND_MODE, 0);

        // setParameters works on the process-wide instance without init being called first.
        NERtcImpl engine = NERtcImpl.getInstance();
        engine.setParameters(parameters);

        assertTrue(engine.mHWEncode);
        assertFalse(engine.mHWDecode);
        assertEquals(2, engine.mServerRecordMode);
        assertFalse(engine.mAutoSubscribeAudio);
        assertEquals(0, engine.mVideoPubMode);
        // Five keys were set, and all five appear in the engine's stored parameters.
        assertEquals(5, engine.mRtcParameters.keys().size());
    }

    @Test
    public void keysRejectWrongTypesValuesAndNames() {
        NERtcParameters parameters = new NERtcParameters();
        // Each call pairs a key with a value it refuses: the integer 4 for send mode, a String for
        // a boolean key, an unknown encode mode and an unknown key name.
        assertRejected(parameters, NERtcParameters.KEY_VIDEO_SEND_MODE, 4);
        assertRejected(parameters, NERtcParameters.KEY_SERVER_RECORD_AUDIO, "true");
        assertRejected(parameters, NERtcParameters.KEY_VIDEO_ENCODE_MODE, "gpu");
        assertRejected(parameters, "key_not_there", true);
        // The rejected calls leave no key behind.
        assertTrue(parameters.getRawParameters().keys().isEmpty());
    }

    private static void assertRejected(NERtcParameters parameters, String key, Object value) {
        try {
            parameters.set(key, value);
            fail(key + "=" + value + " accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
