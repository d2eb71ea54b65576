/*
 * Stand-in band on Robolectric's Bluetooth shadows (BAND.md): advertises, accepts the connection,
 * has the band's services, records every frame the app writes, answers file frames and the
 * OTA-info request, and sends "from band" frames on request.
 */
package com.lanremex.laxasfit.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.ble.BleFrame;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FakeBand {
    public final String address;
    private final BluetoothDevice device;
    private final boolean upgradeMode;
    private final List<byte[]> written = new ArrayList<>();
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic dataNotify;
    private BluetoothGattCharacteristic fileNotify;
    private byte[] otaInfo;
    public int fileStatus = 0;

    public FakeBand(String address, String name, boolean upgradeMode) {
        this.address = address;
        this.upgradeMode = upgradeMode;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream advert = new ByteArrayOutputStream();
        advert.write(nameBytes.length + 1);
        advert.write(0x09);
        advert.write(nameBytes, 0, nameBytes.length);
        if (upgradeMode) {
            advert.write(new byte[]{5, (byte) 0xFF, 0x01, 0x02, 0x56, 0x10}, 0, 6);
        }
        ScanRecord record = ScanRecord.parseFromBytes(advert.toByteArray());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
    }

    /**
     * The answer to the app's OTA-info request: firmware version and OTA code.
     */
    public void setOtaInfo(int version, String code) {
        byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[2 + codeBytes.length];
        payload[0] = (byte) (version >> 8);
        payload[1] = (byte) version;
        System.arraycopy(codeBytes, 0, payload, 2, codeBytes.length);
        otaInfo = BleFrame.build(0x04, 0x01, payload);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties, boolean cccd) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if (cccd) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleConstants.ClientConfigUuid), 0));
        }
        service.addCharacteristic(c);
        return c;
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService data = new BluetoothGattService(UUID.fromString(BleConstants.DataServerUuid), 0);
        characteristic(data, BleConstants.DataWriteUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
        dataNotify = characteristic(data, BleConstants.DataNotifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString(BleConstants.DeviceInfoServerUuid), 0);
        characteristic(info, BleConstants.DeviceInfoUuid, BluetoothGattCharacteristic.PROPERTY_READ, false).setValue("1.0");
        BluetoothGattService files = new BluetoothGattService(UUID.fromString(BleConstants.OTAServerUuid), 0);
        characteristic(files, BleConstants.OTAWriteUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
        fileNotify = characteristic(files, BleConstants.OTANotifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
        for (BluetoothGattService service : new BluetoothGattService[]{data, info, files}) {
            shadow.addDiscoverableService(service);
        }
        if (upgradeMode) {
            BluetoothGattService upgrade = new BluetoothGattService(UUID.fromString(BleConstants.OTAServerUuid5610), 0);
            characteristic(upgrade, BleConstants.OTANotifyUuid5610, BluetoothGattCharacteristic.PROPERTY_READ, false).setValue(new byte[]{1});
            shadow.addDiscoverableService(upgrade);
        }
        shadow.allowCharacteristicNotification(dataNotify);
        shadow.allowCharacteristicNotification(fileNotify);
        shadow.setGattCallback(new Relay());
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /**
     * Sends a "from band" frame on the data channel.
     */
    public void send(int cmd, int key, byte... payload) {
        sendRaw(BleFrame.build(cmd, key, payload));
    }

    public void sendRaw(byte[] frame) {
        notify(dataNotify, frame);
    }

    private void notify(BluetoothGattCharacteristic c, byte[] frame) {
        new Handler(Looper.getMainLooper()).post(() -> {
            c.setValue(frame);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /**
     * Drops the connection as the band would when it goes away.
     */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    public List<byte[]> getWritten() {
        return written;
    }

    public boolean hasWritten(byte[] frame) {
        for (byte[] w : written) {
            if (Arrays.equals(w, frame)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file bytes the band has received.
     */
    public byte[] getFile() {
        return file.toByteArray();
    }

    private void onWrite(BluetoothGattCharacteristic c) {
        byte[] frame = c.getValue().clone();
        written.add(frame);
        if (c.getUuid().toString().equalsIgnoreCase(BleConstants.OTAWriteUuid)) {
            if (frame[2] == 0x01) {
                file.reset();
            } else if (frame[2] == 0x02) {
                file.write(frame, 4, frame.length - 4);
            }
            notify(fileNotify, BleFrame.build(0x05, frame[2], (byte) fileStatus));
        } else if (frame[1] == 0x04 && frame[2] == 0x01 && otaInfo != null) {
            sendRaw(otaInfo);
        }
    }

    /**
     * Records what the app writes, then hands every callback on to the app.
     */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c);
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }
    }
}
