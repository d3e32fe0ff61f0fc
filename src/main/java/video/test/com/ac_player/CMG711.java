package video.test.com.ac_player;

/**
 * G.711 decoder of the camera sound: each input byte is one A-law sample (8 kHz, mono) and
 * becomes one 16-bit PCM sample written little-endian, so len input bytes fill 2*len output
 * bytes. The cameras' audio is taken as A-law; the camera servers' stand-in encodes its sound
 * in A-law to match.
 */
public class CMG711 {

	private static final short[] ALAW_TO_PCM = new short[256];

	static {
		for (int i = 0; i < 256; i++) {
			int a = i ^ 0x55;
			int mantissa = (a & 0x0f) << 4;
			int segment = (a & 0x70) >> 4;
			if (segment == 0) {
				mantissa += 8;
			} else {
				mantissa = (mantissa + 0x108) << (segment - 1);
			}
			ALAW_TO_PCM[i] = (short) ((a & 0x80) != 0 ? mantissa : -mantissa);
		}
	}

	public void decode(byte[] in, int off, int len, byte[] out) {
		for (int i = 0; i < len; i++) {
			short sample = ALAW_TO_PCM[in[off + i] & 0xff];
			out[2 * i] = (byte) sample;
			out[2 * i + 1] = (byte) (sample >> 8);
		}
	}
}
