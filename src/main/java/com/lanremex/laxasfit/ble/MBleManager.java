/*
 * Holds at most one GATT link, with three flags: scanning, connecting and connected. connect()
 * opens the link and sets connecting. Once the system reports the link up, services are
 * discovered, and only then is connected set, listeners get onConnectSuccess and the data notify
 * characteristic is turned on. System callbacks are posted to the main-thread handler, and the
 * connection and discovery callbacks drop events from a gatt that is no longer current.
 * Notifications go to OTANotifyWriteUtils or BleDataUtils. Writes on the data characteristic
 * advance NotifyWriteUtils, and a device-info read posts an EventBus string.
 */
package com.lanremex.laxasfit.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.ble.infoutils.BleDataUtils;
import com.lanremex.laxasfit.ble.listener.BleScanListener;
import com.lanremex.laxasfit.ble.listener.BleStateListener;
import com.lanremex.laxasfit.ble.ota.OTANotifyWriteUtils;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.welie.blessed.BluetoothPeripheral;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link to the band on Android's Bluetooth LE API: scan, connect, notify, read and write.
 * Every callback reaches the listeners on the main thread.
 */
@SuppressLint("MissingPermission")
public class MBleManager {
    private static final MBleManager instance = new MBleManager();
    private static final long SCAN_TIME = 10000;
    /**
     * Callbacks and listener events are posted here, so listeners run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BleStateListener> listeners = new ArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BleScanListener scanListener;
    private boolean scanning;
    private boolean connecting;
    private boolean connected;

    public static MBleManager getInstance() {
        return instance;
    }

    /**
     * adapter is null when the device has no Bluetooth service, and isBluetoothEnabled then
     * reports false.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        listeners.clear();
        // Drops every pending post on this handler, including a scheduled scan timeout and queued
        // listener events.
        handler.removeCallbacksAndMessages(null);
        gatt = null;
        scanning = connecting = connected = false;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void addConnectStateListener(BleStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectStateListener(BleStateListener listener) {
        listeners.remove(listener);
    }

    private interface Event {
        void send(BleStateListener listener);
    }

    /**
     * Posts one task that loops over a copy of the list. A listener added after the post but
     * before the task runs still gets the event, and removals during the loop do not break it.
     */
    private void notifyListeners(Event event) {
        handler.post(() -> {
            for (BleStateListener listener : new ArrayList<>(listeners)) {
                event.send(listener);
            }
        });
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnect() {
        return connected;
    }

    public boolean isScanning() {
        return scanning;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Captures the listener at callback time. The posted check drops the result if
            // scanning has stopped, or if a newer scan with another listener has begun.
            BleScanListener listener = scanListener;
            handler.post(() -> {
                if (scanning && listener == scanListener) {
                    listener.onDiscoverDevice(new BluetoothPeripheral(result.getDevice()), result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Captured before posting, so a later startScan cannot redirect this failure. The
            // timeout is left in place; when it fires, stopScan sees scanning false and returns.
            BleScanListener listener = scanListener;
            scanning = false;
            handler.post(listener::onScanFail);
        }
    };

    /**
     * Kept as one Runnable instance so that removeCallbacks can cancel exactly this post.
     */
    private final Runnable scanTimeout = this::stopScan;

    /**
     * Scans for SCAN_TIME ms, or until stopScan.
     */
    public void startScan(BleScanListener listener) {
        // With Bluetooth off or absent, only onScanFail is called and onScanStart is not.
        if (!isBluetoothEnabled()) {
            listener.onScanFail();
            return;
        }
        // A running scan is stopped first, so its listener gets onScanStop before the new listener
        // gets onScanStart.
        if (scanning) {
            stopScan();
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        scanListener = listener;
        scanning = true;
        listener.onScanStart();
        scanner.startScan(scanCallback);
        // After SCAN_TIME, 10 000 ms, scanTimeout calls stopScan, unless an earlier stopScan has
        // removed it.
        handler.postDelayed(scanTimeout, SCAN_TIME);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Called directly, not posted, so it runs on the caller's thread; from the timeout that is
        // the main thread.
        scanListener.onScanStop();
    }

    public void connect(String mac) {
        // Ignored while a link is being made or is up, which keeps one gatt at a time; a null mac
        // is ignored too. getRemoteDevice throws IllegalArgumentException for a malformed address.
        if (!isBluetoothEnabled() || mac == null || connecting || connected) {
            return;
        }
        connecting = true;
        // Posted, so listeners receive onStartConnect after connect has returned.
        notifyListeners(BleStateListener::onStartConnect);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // After close() the system sends no more callbacks for this gatt. onLinkLost is therefore
        // called here to clear the flags and tell listeners.
        BluetoothGatt old = gatt;
        old.disconnect();
        old.close();
        if (gatt == old) {
            onLinkLost(old);
        }
    }

    /**
     * Reads the address before clearing gatt. When connecting was still true it reports
     * onConnectFail, and otherwise onDisConnected. For example, a drop before service discovery
     * counts as a failed connect.
     */
    private void onLinkLost(BluetoothGatt lost) {
        String address = lost.getDevice().getAddress();
        boolean wasConnecting = connecting;
        gatt = null;
        connecting = false;
        connected = false;
        notifyListeners(wasConnecting ? l -> l.onConnectFail(address) : l -> l.onDisConnected(address));
    }

    public String getDeviceAddress() {
        return gatt == null ? null : gatt.getDevice().getAddress();
    }

    public String getDeviceName() {
        return gatt == null ? null : gatt.getDevice().getName();
    }

    /**
     * Returns null when no link is open or the band lacks the service or characteristic.
     * UUID.fromString throws IllegalArgumentException for a malformed string.
     */
    private BluetoothGattCharacteristic find(String service, String characteristic) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
        return gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
    }

    /**
     * Starts reading a characteristic: true when the band has it and the read started.
     */
    public boolean readData(String service, String characteristic) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        // The value itself arrives later in onCharacteristicRead; false here means no
        // characteristic or the stack refused the read.
        return c != null && gatt.readCharacteristic(c);
    }

    public boolean writeData(String service, String characteristic, byte[] data) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        if (c == null) {
            return false;
        }
        // Completion arrives in onCharacteristicWrite; for the data characteristic that calls
        // NotifyWriteUtils.onWriteFinish.
        c.setValue(data);
        return gatt.writeCharacteristic(c);
    }

    /**
     * Turns a characteristic's notifications on: onNotifySuccess(uuid) or onNotifyFail(uuid).
     */
    public void enableNotify(String service, String characteristic) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        // Notifications need both the local setCharacteristicNotification and a write of
        // ENABLE_NOTIFICATION_VALUE to the client configuration descriptor. If either is missing
        // or refused, onNotifyFail gets the UUID string as passed in.
        BluetoothGattDescriptor descriptor = c == null ? null : c.getDescriptor(UUID.fromString(BleConstants.ClientConfigUuid));
        if (descriptor == null || !gatt.setCharacteristicNotification(c, true)) {
            notifyListeners(l -> l.onNotifyFail(characteristic));
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            notifyListeners(l -> l.onNotifyFail(characteristic));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                // Drops callbacks from a gatt that is no longer the current one.
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // connected is not set yet; the link counts as up only after service
                    // discovery.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // close() releases this client, and onLinkLost then reports fail or disconnect
                    // depending on the connecting flag.
                    g.close();
                    onLinkLost(g);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                connecting = false;
                connected = true;
                // Called directly inside this posted task, so every listener gets onConnectSuccess
                // before the notify request below is sent.
                for (BleStateListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectSuccess();
                }
                // Only the data notify characteristic is enabled here; the outcome arrives as
                // onNotifySuccess or onNotifyFail.
                enableNotify(BleConstants.DataServerUuid, BleConstants.DataNotifyUuid);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Upper-cased because UUID.toString gives lower case, while BleConstants' strings are
            // upper case.
            String uuid = descriptor.getCharacteristic().getUuid().toString().toUpperCase();
            notifyListeners(status == BluetoothGatt.GATT_SUCCESS ? l -> l.onNotifySuccess(uuid) : l -> l.onNotifyFail(uuid));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Only writes to the data characteristic advance NotifyWriteUtils; the write status is
            // not passed along.
            if (c.getUuid().toString().equalsIgnoreCase(BleConstants.DataWriteUuid)) {
                handler.post(() -> NotifyWriteUtils.getInstance().onWriteFinish());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().toString().equalsIgnoreCase(BleConstants.DeviceInfoUuid)) {
                // A read of the device-info characteristic is announced as the string event
                // CONNECT_QUERY_OTA; the value read is not used here.
                handler.post(() -> EventBus.getDefault().post("CONNECT_QUERY_OTA"));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Value and UUID are read on the callback thread, and the posted task handles them on
            // the main thread.
            byte[] value = c.getValue();
            String uuid = c.getUuid().toString();
            handler.post(() -> {
                // Notifications from the OTA notify characteristic go to OTANotifyWriteUtils; all
                // others, including the data notify characteristic, go to BleDataUtils.parse.
                if (uuid.equalsIgnoreCase(BleConstants.OTANotifyUuid)) {
                    OTANotifyWriteUtils.getInstance().onAnswer(value);
                } else {
                    BleDataUtils.parse(value);
                }
            });
        }
    };
}
