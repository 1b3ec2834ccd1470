/*
 * Decides whether the device offers a usable H.264 hardware encoder or decoder. Each has* method
 * first rejects device models found on a fixed list. It then calls findCodecForType, which walks
 * the platform codec list from getCodecInfos. That walk keeps only entries of the requested
 * direction whose MIME type matches and whose name passes isHardwareSupported.
 */
package com.netease.lava.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.lava.api.Trace;

import java.util.Arrays;

public class VideoHwHelper {

    public static final String TAG = "VideoHwHelper";

    /**
     * Build.MODEL values are matched exactly and case-sensitively; a listed model reports no
     * hardware encoder without any codec query.
     */
    public static final String[] H264_HW_ENCODE_BLACKLIST = new String[] {
            "SAMSUNG-SGH-I337",
            "Nexus 7",
            "Nexus 4",
            "P6-C00",
            "HM 2A",
            "XT105",
            "XT109",
            "XT1060",
            "vivo Y67A",
            "PAFM00",
            "PACM00",
            "PBAM00"
    };

    /**
     * The same exact-match rule applies to decoding; some models appear only here, so they may
     * still report a hardware encoder.
     */
    public static final String[] H264_HW_DECODE_BLACKLIST = new String[] {
            "SAMSUNG-SGH-I337",
            "Nexus 7",
            "Nexus 4",
            "P6-C00",
            "HM 2A",
            "XT105",
            "XT109",
            "XT1060",
            "vivo Y67A",
            "PAFM00",
            "PACM00",
            "COL-AL10",
            "OPPO R9m",
            "PAR-AL00",
            "MHA-AL00",
            "PBAM00",
            "LYA-AL00"
    };

    /** List of codec name prefixes we support, only for H264. */
    public static final String[] supportedH264HwCodecPrefixes = {
            "OMX.qcom.",        // Qualcomm
            "OMX.Exynos.",      // Samsung
            "OMX.MTK.",         // MTK
            "OMX.IMG.TOPAZ.",
            "OMX.hisi.",        // Huawei
            "OMX.k3.",          // Huawei
            "OMX.amlogic.",     // Amlogic
            "OMX.rk."           // Rockchip
    };

    /**
     * Retrieves all available MediaCodecInfo objects.
     */
    public static MediaCodecInfo[] getCodecInfos() {
        // Newer than LOLLIPOP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Above API level 21, a single MediaCodecList instance supplies the whole array.
            return (new MediaCodecList(MediaCodecList.REGULAR_CODECS)).getCodecInfos();
        }

        // LOLLIPOP and older
        MediaCodecInfo[] infoList = new MediaCodecInfo[MediaCodecList.getCodecCount()];
        // An entry whose lookup throws stays null, so callers must skip null elements, as
        // findCodecForType does.
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            try {
                infoList[i] = MediaCodecList.getCodecInfoAt(i);
            } catch (Exception e) {
                // do nothing
            }
        }
        return infoList;
    }

    /**
     * Checks whether a hardware codec supporting the given codec type exists,
     * looking for an encoder or a decoder depending on the argument.
     */
    public static boolean findCodecForType(VideoHwCodecType type, boolean encoder) {
        int sdkVersion = Build.VERSION.SDK_INT;
        MediaCodecInfo[] infoList = getCodecInfos();
        // A missing list is treated as no codec found.
        if (infoList == null) {
            Trace.i(TAG, "Cannot retrieve codec info.");
            return false;
        }

        for (MediaCodecInfo info : infoList) {
            if (info == null) continue;
            if (encoder && !isEncoder(info)) continue;
            if (!encoder && isEncoder(info)) continue;

            for (String mimeType : info.getSupportedTypes()) {
                // The first codec with an exact MIME match and an accepted name prefix ends the
                // search; the codec name alone decides hardware support.
                if (type.mimeType().equals(mimeType) && isHardwareSupported(info, type)) {
                    Trace.d(TAG, "Found available " + (encoder ? "encoder" : "decoder") + ": " + info.getName());
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasH264HwDecoder() {
        // The model check comes before the codec scan, so a listed model never triggers a codec
        // query.
        if (Arrays.asList(H264_HW_DECODE_BLACKLIST).contains(Build.MODEL)) {
            return false;
        }
        return findCodecForType(VideoHwCodecType.H264, false);
    }

    public static boolean hasH264HwEncoder() {
        if (Arrays.asList(H264_HW_ENCODE_BLACKLIST).contains(Build.MODEL)) {
            return false;
        }
        return findCodecForType(VideoHwCodecType.H264, true);
    }

    public static boolean isEncoder(MediaCodecInfo info) {
        return info != null && info.isEncoder();

    }

    public static boolean isHardwareSupported(MediaCodecInfo info, VideoHwCodecType type) {
        String name = info.getName();

        // Only H264 names are checked against the prefixes; H265 and any other type fall through
        // to false, so findCodecForType never finds an H265 hardware codec.
        switch (type) {
            case H264:
                /* so far we only support h264 */
                for (String prefix : supportedH264HwCodecPrefixes) {
                    if (name.startsWith(prefix)) {
                        return true;
                    }
                }
                break;
            case H265:
                break;
        }

        return false;
    }
}
