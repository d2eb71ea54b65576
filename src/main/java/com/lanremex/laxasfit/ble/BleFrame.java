/*
 * Builds and checks the band's frames, which have a 4-byte header followed by the payload.
 */
package com.lanremex.laxasfit.ble;

/**
 * The band's frame: AB cmd key len payload.
 */
public class BleFrame {
    public static final byte HEAD = (byte) 0xAB;

    /**
     * cmd, key and length each keep only their low 8 bits. A 256-byte payload stores a length of
     * 0, which payload() then rejects.
     */
    public static byte[] build(int cmd, int key, byte... payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = HEAD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) key;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    /**
     * The payload of a well-formed frame, or null.
     */
    public static byte[] payload(byte[] frame) {
        // The length byte is read unsigned and must equal the bytes after the header. For example,
        // AB 03 7F 02 01 01 yields the payload 01 01.
        if (frame == null || frame.length < 4 || frame[0] != HEAD || (frame[3] & 0xFF) != frame.length - 4) {
            return null;
        }
        byte[] payload = new byte[frame.length - 4];
        System.arraycopy(frame, 4, payload, 0, payload.length);
        return payload;
    }

    public static byte onOff(boolean on) {
        return (byte) (on ? 1 : 0);
    }
}
