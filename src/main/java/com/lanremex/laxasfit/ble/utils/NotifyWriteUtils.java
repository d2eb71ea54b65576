package com.lanremex.laxasfit.ble.utils;

import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.enums.DataType;

import java.util.LinkedList;

/**
 * Writes frames to the band's data characteristic one at a time, each after the band took the last.
 */
public class NotifyWriteUtils {
    private static final NotifyWriteUtils instance = new NotifyWriteUtils();
    private final LinkedList<byte[]> queue = new LinkedList<>();
    private boolean writing = false;
    private boolean isOTA = false;
    private DataType dataStatus = DataType.NORMAL;

    public static NotifyWriteUtils getInstance() {
        return instance;
    }

    public synchronized void write(byte[] data) {
        if (data == null) {
            return;
        }
        queue.add(data);
        if (!writing) {
            writeNext();
        }
    }

    /**
     * The band took the last frame: send the next one.
     */
    public synchronized void onWriteFinish() {
        writing = false;
        writeNext();
    }

    private void writeNext() {
        byte[] data = queue.poll();
        if (data == null) {
            return;
        }
        writing = MBleManager.getInstance().writeData(BleConstants.DataServerUuid, BleConstants.DataWriteUuid, data);
        if (!writing) {
            queue.clear();
        }
    }

    public boolean readData(String service, String characteristic) {
        return MBleManager.getInstance().readData(service, characteristic);
    }

    /**
     * Drops what is queued and any transfer state.
     */
    public synchronized void restAll() {
        queue.clear();
        writing = false;
        dataStatus = DataType.NORMAL;
    }

    public void setOTA(boolean isOTA) {
        this.isOTA = isOTA;
    }

    public DataType getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(DataType dataStatus) {
        this.dataStatus = dataStatus;
    }
}
