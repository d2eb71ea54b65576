package com.lanremex.laxasfit.ble;

import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The phone's notifications waiting for the band; pushMsg() writes the oldest (01 05).
 */
public class MsgPushHelper {
    private static final MsgPushHelper instance = new MsgPushHelper();
    private final LinkedList<byte[]> queue = new LinkedList<>();

    public static MsgPushHelper getMsgPushHelper() {
        return instance;
    }

    public synchronized void addMsg(String appName, String text) {
        byte[] name = appName.getBytes(StandardCharsets.UTF_8);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        int max = 255 - name.length - 1;
        byte[] payload = new byte[name.length + 1 + Math.min(body.length, Math.max(max, 0))];
        System.arraycopy(name, 0, payload, 0, Math.min(name.length, payload.length));
        System.arraycopy(body, 0, payload, name.length + 1, payload.length - name.length - 1);
        queue.add(BleFrame.build(0x01, 0x05, payload));
    }

    public synchronized void pushMsg() {
        if (!queue.isEmpty() && MBleManager.getInstance().isConnect()) {
            NotifyWriteUtils.getInstance().write(queue.poll());
        }
    }
}
