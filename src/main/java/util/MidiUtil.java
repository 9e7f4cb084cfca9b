package util;

/** Big-endian byte helpers for MIDI chunks. */
public class MidiUtil {

    /** Reads length bytes from start as an unsigned big-endian int. */
    public static int bytesToInt(byte[] buff, int start, int length) {
        int value = 0;
        for (int i = start; i < start + length; i++) {
            value = (value << 8) | (buff[i] & 0xFF);
        }
        return value;
    }

    /** Writes value as byteCount big-endian bytes. */
    public static byte[] intToBytes(int value, int byteCount) {
        byte[] buff = new byte[byteCount];
        for (int i = byteCount - 1; i >= 0; i--) {
            buff[i] = (byte) value;
            value >>= 8;
        }
        return buff;
    }

    /** True when the first length bytes from start are equal in both arrays. */
    public static boolean bytesEqual(byte[] buf1, byte[] buf2, int start, int length) {
        for (int i = start; i < start + length; i++) {
            if (buf1[i] != buf2[i]) {
                return false;
            }
        }
        return true;
    }
}
