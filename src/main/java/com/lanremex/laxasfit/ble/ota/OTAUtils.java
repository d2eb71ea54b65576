package com.lanremex.laxasfit.ble.ota;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.ble.BleFrame;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.enums.DataType;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sends a file to the band over the file channel: start, chunks, end,
 * each sent after the band's good answer.
 */
public class OTAUtils {
    private static final int CHUNK = 128;
    private static final long ANSWER_TIMEOUT = 5000;

    public interface Callback {
        void OTAFinish();

        void progress(int progress);

        void OTAError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte type;
    private final byte sub;
    private byte[] data;
    private int sent = 0;
    private int pending = 0;
    private boolean finished = false;
    private Callback callback;
    private ProgressDialog dialog;
    private final Runnable timeout = () -> end(false);

    public OTAUtils(Context context, byte type, byte sub, String path, String hint, boolean showDialog) {
        this.type = type;
        this.sub = sub;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            handler.post(() -> end(false));
            return;
        }
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(hint);
            dialog.setCancelable(false);
            dialog.show();
        }
        NotifyWriteUtils.getInstance().setDataStatus(DataType.SYNCHRONOUS);
        OTANotifyWriteUtils.getInstance().setTransfer(this);
        MBleManager.getInstance().enableNotify(BleConstants.OTAServerUuid, BleConstants.OTANotifyUuid);
        handler.postDelayed(timeout, ANSWER_TIMEOUT);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    void start() {
        // the channel's opening resets the writer, so the transfer marks itself again
        NotifyWriteUtils.getInstance().setDataStatus(DataType.SYNCHRONOUS);
        send(BleFrame.build(0x05, 0x01, ByteBuffer.allocate(6).put(type).put(sub).putInt(data.length).array()), 0);
    }

    private void send(byte[] frame, int size) {
        pending = size;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, ANSWER_TIMEOUT);
        if (!MBleManager.getInstance().writeData(BleConstants.OTAServerUuid, BleConstants.OTAWriteUuid, frame)) {
            end(false);
        }
    }

    void onAnswer(byte[] frame) {
        byte[] payload = BleFrame.payload(frame);
        if (finished || payload == null || frame[1] != 0x05) {
            return;
        }
        if (payload.length < 1 || payload[0] != 0) {
            end(false);
            return;
        }
        if (frame[2] == 0x03) {
            end(true);
            return;
        }
        sent += pending;
        if (callback != null && data.length > 0) {
            callback.progress(sent * 100 / data.length);
        }
        if (sent < data.length) {
            int size = Math.min(CHUNK, data.length - sent);
            byte[] chunk = new byte[size];
            System.arraycopy(data, sent, chunk, 0, size);
            send(BleFrame.build(0x05, 0x02, chunk), size);
        } else {
            send(BleFrame.build(0x05, 0x03), 0);
        }
    }

    private void end(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        OTANotifyWriteUtils.getInstance().setTransfer(null);
        NotifyWriteUtils.getInstance().setDataStatus(DataType.NORMAL);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            if (success) {
                callback.OTAFinish();
            } else {
                callback.OTAError();
            }
        }
    }
}
