package com.lanremex.laxasfit.ble.ota;

/**
 * The file channel: hands its opening and the band's answers to the running transfer.
 */
public class OTANotifyWriteUtils {
    private static final OTANotifyWriteUtils instance = new OTANotifyWriteUtils();
    private OTAUtils transfer;

    public static OTANotifyWriteUtils getInstance() {
        return instance;
    }

    void setTransfer(OTAUtils transfer) {
        this.transfer = transfer;
    }

    /**
     * The file channel's notify is on: the transfer starts.
     */
    public void setOTAReady() {
        if (transfer != null) {
            transfer.start();
        }
    }

    public void onAnswer(byte[] frame) {
        if (transfer != null) {
            transfer.onAnswer(frame);
        }
    }
}
