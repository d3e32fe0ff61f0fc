package com.taltatix.eclients.host;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Host stand-in, part of the video server's stand-in (cameras are devices): the stream of one camera, made here.
 * Each packet is what the video websocket sends as one binary message, in the layout the player's display reads:
 * an 876-byte header (little-endian ints: 212 audio end offset, 254 width, 258 height, 326 audio byte count), the
 * G.711 A-law audio of one frame interval (8000 Hz mono, a 440 Hz tone), then H.264 Annex-B with 4-byte start
 * codes: SPS, PPS and IDR in the first packet of every group of pictures, one P slice in the others.
 * The H.264 is Baseline, written here bit by bit: a uniform grey IDR of Intra 16x16 DC macroblocks without
 * residual, and P slices whose macroblocks are all skipped. Well-formed, not pretty.
 */
public final class CameraVideoStream {

    public static final int FRAME_RATE = 10;
    public static final int GOP = 10;
    public static final int HEADER_SIZE = 876;
    public static final int AUDIO_RATE = 8000;
    public static final int AUDIO_BYTES_PER_FRAME = AUDIO_RATE / FRAME_RATE;

    private static final int NAL_SPS = 0x67;
    private static final int NAL_PPS = 0x68;
    private static final int NAL_IDR = 0x65;
    private static final int NAL_P = 0x41;

    private final boolean fullHd;
    private final int width;
    private final int height;
    private final byte[] sps;
    private final byte[] pps;
    private int frame;
    private int idrId;
    private long audioSample;
    private boolean idrNext = true;

    /** HD is 1280x720, full HD 1920x1080 (the two sizes the player's header tells apart). */
    public CameraVideoStream(boolean fullHd) {
        this.fullHd = fullHd;
        this.width = fullHd ? 1920 : 1280;
        this.height = fullHd ? 1080 : 720;
        this.sps = nal(NAL_SPS, spsRbsp());
        this.pps = nal(NAL_PPS, ppsRbsp());
    }

    public boolean isFullHd() {
        return fullHd;
    }

    /** The next group of pictures starts with the next packet (after frames were dropped). */
    public void restartGroup() {
        idrNext = true;
    }

    /** The next packet: an IDR with SPS and PPS every GOP frames (or after restartGroup), else a P slice. */
    public byte[] nextPacket() {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        if (idrNext || frame % GOP == 0) {
            idrNext = false;
            frame = 0;
            startCode(video, sps);
            startCode(video, pps);
            startCode(video, nal(NAL_IDR, idrRbsp(idrId)));
            idrId = (idrId + 1) % 2;
        } else {
            startCode(video, nal(NAL_P, pRbsp(frame % 16)));
        }
        frame++;
        return packet(width, height, tone(), video.toByteArray());
    }

    /** One packet in the display's layout: header, audio at 876, video after it. */
    public static byte[] packet(int width, int height, byte[] alaw, byte[] annexB) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE + alaw.length + annexB.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(212, alaw.length);
        b.putInt(254, width);
        b.putInt(258, height);
        b.putInt(326, alaw.length);
        b.position(HEADER_SIZE);
        b.put(alaw);
        b.put(annexB);
        return b.array();
    }

    private byte[] tone() {
        byte[] out = new byte[AUDIO_BYTES_PER_FRAME];
        for (int i = 0; i < out.length; i++, audioSample++) {
            // 4000 keeps every code below segment 5: no 0x00 byte, so the audio never looks like a start code
            short s = (short) Math.round(4000 * Math.sin(2 * Math.PI * 440 * audioSample / AUDIO_RATE));
            out[i] = alaw(s);
        }
        return out;
    }

    /** G.711 A-law code of one 16-bit sample. */
    public static byte alaw(short sample) {
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > (0x20 << seg) - 1) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    private int widthMbs() {
        return width / 16;
    }

    private int heightMbs() {
        return (height + 15) / 16;
    }

    private byte[] spsRbsp() {
        Bits w = new Bits();
        w.u(8, 66);                      // profile_idc: Baseline
        w.u(8, 0xC0);                    // constraint_set0_flag, constraint_set1_flag
        w.u(8, fullHd ? 40 : 31);        // level_idc
        w.ue(0);                         // seq_parameter_set_id
        w.ue(0);                         // log2_max_frame_num_minus4
        w.ue(2);                         // pic_order_cnt_type
        w.ue(1);                         // max_num_ref_frames
        w.u(1, 0);                       // gaps_in_frame_num_value_allowed_flag
        w.ue(widthMbs() - 1);            // pic_width_in_mbs_minus1
        w.ue(heightMbs() - 1);           // pic_height_in_map_units_minus1
        w.u(1, 1);                       // frame_mbs_only_flag
        w.u(1, 1);                       // direct_8x8_inference_flag
        int cropBottom = heightMbs() * 16 - height;
        if (cropBottom > 0) {
            w.u(1, 1);                   // frame_cropping_flag, in units of 2 lines (4:2:0)
            w.ue(0);
            w.ue(0);
            w.ue(0);
            w.ue(cropBottom / 2);
        } else {
            w.u(1, 0);
        }
        w.u(1, 0);                       // vui_parameters_present_flag
        w.trailing();
        return w.bytes();
    }

    private static byte[] ppsRbsp() {
        Bits w = new Bits();
        w.ue(0);                         // pic_parameter_set_id
        w.ue(0);                         // seq_parameter_set_id
        w.u(1, 0);                       // entropy_coding_mode_flag: CAVLC
        w.u(1, 0);                       // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);                         // num_slice_groups_minus1
        w.ue(0);                         // num_ref_idx_l0_default_active_minus1
        w.ue(0);                         // num_ref_idx_l1_default_active_minus1
        w.u(1, 0);                       // weighted_pred_flag
        w.u(2, 0);                       // weighted_bipred_idc
        w.se(0);                         // pic_init_qp_minus26
        w.se(0);                         // pic_init_qs_minus26
        w.se(0);                         // chroma_qp_index_offset
        w.u(1, 0);                       // deblocking_filter_control_present_flag
        w.u(1, 0);                       // constrained_intra_pred_flag
        w.u(1, 0);                       // redundant_pic_cnt_present_flag
        w.trailing();
        return w.bytes();
    }

    private byte[] idrRbsp(int idrPicId) {
        Bits w = new Bits();
        w.ue(0);                         // first_mb_in_slice
        w.ue(7);                         // slice_type: I (all slices of the picture)
        w.ue(0);                         // pic_parameter_set_id
        w.u(4, 0);                       // frame_num
        w.ue(idrPicId);                  // idr_pic_id
        w.u(1, 0);                       // no_output_of_prior_pics_flag
        w.u(1, 0);                       // long_term_reference_flag
        w.se(0);                         // slice_qp_delta
        int mbs = widthMbs() * heightMbs();
        for (int i = 0; i < mbs; i++) {
            w.ue(3);                     // mb_type I_16x16_2_0_0: DC prediction, no coded block
            w.ue(0);                     // intra_chroma_pred_mode: DC
            w.se(0);                     // mb_qp_delta
            w.u(1, 1);                   // Intra16x16DCLevel coeff_token: no coefficient (nC 0)
        }
        w.trailing();
        return w.bytes();
    }

    private byte[] pRbsp(int frameNum) {
        Bits w = new Bits();
        w.ue(0);                         // first_mb_in_slice
        w.ue(5);                         // slice_type: P (all slices of the picture)
        w.ue(0);                         // pic_parameter_set_id
        w.u(4, frameNum);                // frame_num
        w.u(1, 0);                       // num_ref_idx_active_override_flag
        w.u(1, 0);                       // ref_pic_list_modification_flag_l0
        w.u(1, 0);                       // adaptive_ref_pic_marking_mode_flag
        w.se(0);                         // slice_qp_delta
        w.ue(widthMbs() * heightMbs());  // mb_skip_run: every macroblock
        w.trailing();
        return w.bytes();
    }

    /** NAL unit: header byte, then the RBSP with emulation prevention bytes. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 8);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static void startCode(ByteArrayOutputStream out, byte[] nal) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(nal, 0, nal.length);
    }

    /** Bit writer with exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int x = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void trailing() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
