/*
 * Bridges the engine's audio types and the SDK's audio types in both directions. wrapObserver
 * turns an SDK frame observer into an engine IAudioFrameFilter, and the engine calls that filter
 * for recorded and soon-to-play frames. For each such frame the wrapper builds a frame adapter
 * through adoptAudioFrame, which wraps the frame's format through wrapRtcFormat, and passes the
 * result to the observer. The adapters keep the engine object and read from it on each call. Only
 * the request format is copied into a new engine object.
 */
package com.netease.lava.nertc.impl.audio;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.model.RTCAudioFormat;
import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioType;

import java.nio.ByteBuffer;

public class NERtcLavaAudioAdapter {
    public static NERtcAudioFrame adoptAudioFrame(RTCAudioFrame audioFrame) {
        return new NERtcAudioFrameAdapter(audioFrame);
    }

    public static IAudioFrameFilter wrapObserver(NERtcAudioFrameObserver observer) {
        return new NERtcAudioFrameWrapper(observer);
    }

    /**
     * Only the sample rate and channel count are carried over to the new engine request. A null
     * format throws NullPointerException here.
     */
    public static RTCAudioFrameRequestFormat wrapReqFormat(NERtcAudioFrameRequestFormat format) {
        RTCAudioFrameRequestFormat reqFormat = new RTCAudioFrameRequestFormat();
        reqFormat.setSampleRate(format.getSampleRate());
        reqFormat.setChannels(format.getChannels());
        return reqFormat;
    }

    public static NERtcAudioFormat wrapRtcFormat(RTCAudioFormat format) {
        return new NERtcAudioFormatAdapter(format);
    }

    public static class NERtcAudioFormatAdapter extends NERtcAudioFormat {
        /**
         * The wrapped engine format; each getter reads from it when called, so the adapter always
         * shows its current values.
         */
        public final RTCAudioFormat core;

        private NERtcAudioFormatAdapter(RTCAudioFormat core) {
            this.core = core;
        }

        @Override
        public int getBytesPerSample() {
            return core.getBytesPerSample();
        }

        @Override
        public int getChannels() {
            return core.getChannels();
        }

        @Override
        public int getSampleRate() {
            return core.getSampleRate();
        }

        @Override
        public int getSamplesPerChannel() {
            return core.getSamplesPerChannel();
        }

        @Override
        public NERtcAudioType getType() {
            // The engine's type value is mapped to the SDK enum at each call, not cached.
            return NERtcAudioType.find(core.getType());
        }
    }

    public static class NERtcAudioFrameAdapter extends NERtcAudioFrame {
        public final RTCAudioFrame core;
        public final NERtcAudioFormat format;

        private NERtcAudioFrameAdapter(RTCAudioFrame core) {
            this.core = core;
            // The format wrapper is built once, here, so getFormat returns the same instance every
            // time. getData still reads the core frame on each call.
            this.format = NERtcLavaAudioAdapter.wrapRtcFormat(core.getFormat());
        }

        @Override
        public ByteBuffer getData() {
            return core.getData();
        }

        @Override
        public NERtcAudioFormat getFormat() {
            return format;
        }
    }

    public static class NERtcAudioFrameWrapper implements IAudioFrameFilter {
        public final NERtcAudioFrameObserver observer;

        private NERtcAudioFrameWrapper(NERtcAudioFrameObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onAudioFrameDidRecord(RTCAudioFrame audioFrame) {
            // With a null observer both callbacks do nothing. Otherwise every callback builds a
            // fresh adapter around the engine frame.
            if (null != observer) observer.onRecordFrame(adoptAudioFrame(audioFrame));
        }

        @Override
        public void onAudioFrameWillPlayback(RTCAudioFrame audioFrame) {
            if (null != observer) observer.onPlaybackFrame(adoptAudioFrame(audioFrame));
        }
    }
}
