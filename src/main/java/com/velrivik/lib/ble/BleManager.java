/*
 * Shared BLE central reached through instance(), with one scan and one GATT link at a time.
 * connect drops any previous link and waits for service discovery before reporting 1; any failure,
 * link drop or timer expiry goes through closed() to report 0. Finding characteristics,
 * notifications, MTU and writes all act on the current gatt, and closeGatt resets the state these
 * calls share: gatt, connected, mtu and the write queue. Writes form a chain: send queues chunks,
 * and each write confirmation starts the next.
 */
package com.velrivik.lib.ble;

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

import com.velrivik.base.utils.ActivityManager;
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleMtuChangedCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The phone's BLE central (BluetoothAdapter, BluetoothLeScanner, BluetoothGatt): timed scans, one GATT
 * connection (status 1 once services are discovered, 0 on disconnect or timeout), notifications, MTU,
 * writes split into MTU - 3 byte chunks sent one after another. Callbacks come on the main thread.
 */
public class BleManager {
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * asks the peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager sInstance;

    /**
     * Main-looper handler that runs both timers and posts every listener call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Chunks still to write; the head is in flight and leaves only when onCharacteristicWrite
     * confirms it. A failed write or closeGatt empties it.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private BleScanCallback scanCallback;
    private BleConnectChangeCallback connectCallback;
    private BleReceiveDataCallback receiveCallback;
    private BleMtuChangedCallback mtuCallback;
    private BluetoothLeScanner scanner;
    private boolean scaning;
    private BluetoothGatt gatt;
    private boolean connected;
    /**
     * 23 is the default ATT MTU, so each write carries 20 bytes (mtu - 3) until requestMtu
     * succeeds; closeGatt restores 23.
     */
    private int mtu = 23;
    private BluetoothGattCharacteristic writeCharacteristic;

    public static synchronized BleManager instance() {
        if (sInstance == null) sInstance = new BleManager();
        return sInstance;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) ActivityManager.getManager().getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setBleScanCallback(BleScanCallback callback) {
        scanCallback = callback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        connectCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        receiveCallback = callback;
    }

    public boolean isScaning() {
        return scaning;
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleScanCallback callback = scanCallback;
            if (callback != null) callback.onBleScan(new BleDevice(result.getDevice(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            stopScan();
            scanError("scan failed, error " + errorCode);
        }
    };

    private final Runnable scanTimeout = () -> {
        stopScan();
        BleScanCallback callback = scanCallback;
        if (callback != null) callback.onBleScanFinish();
    };

    /** Scans for the given seconds, then onBleScanFinish; stopScan ends it without that call. */
    public synchronized void startScan(int seconds) {
        // Stopping first cancels a running scan and its timer, so a repeated call restarts the
        // full time: startScan(10) called twice, five seconds apart, finishes ten seconds after
        // the second call. Without an enabled adapter an error is posted and scaning stays false.
        stopScan();
        BluetoothAdapter adapter = adapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            scanError("Bluetooth is off");
            return;
        }
        scaning = true;
        scanner.startScan(leScanCallback);
        handler.postDelayed(scanTimeout, seconds * 1000L);
    }

    public synchronized void stopScan() {
        handler.removeCallbacks(scanTimeout);
        // The guard means stopScan touches the scanner only while a scan runs, so a second call
        // only removes the timer again.
        if (scaning) scanner.stopScan(leScanCallback);
        scaning = false;
    }

    private void scanError(String msg) {
        handler.post(() -> {
            BleScanCallback callback = scanCallback;
            if (callback != null) callback.onBleScanError(msg);
        });
    }

    public void connect(boolean autoConnect, String mac, int timeoutSeconds) {
        connect(autoConnect, adapter().getRemoteDevice(mac), timeoutSeconds);
    }

    public void connect(boolean autoConnect, BleDevice device, int timeoutSeconds) {
        if (device != null) connect(autoConnect, device.getDevice(), timeoutSeconds);
    }

    private synchronized void connect(boolean autoConnect, BluetoothDevice device, int timeoutSeconds) {
        // Only one link exists at a time: the previous GATT is closed first, and because gatt now
        // names the new object, late callbacks for the old one fail the g != gatt checks.
        closeGatt();
        gatt = device.connectGatt(ActivityManager.getManager().getApplication(), autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // Counted from the request: 15 seconds gives the link 15000 ms to reach discovered
        // services before connectTimeout closes it and reports 0.
        handler.postDelayed(connectTimeout, timeoutSeconds * 1000L);
    }

    private final Runnable connectTimeout = () -> {
        if (!connected) closed();
    };

    public synchronized void disconnect() {
        // Reports nothing, unlike closed(). gatt is null afterwards, so callbacks for the closed
        // link are ignored, and a disconnect the app asks for never reaches the listener as 0.
        handler.removeCallbacks(connectTimeout);
        closeGatt();
    }

    private synchronized void closeGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        connected = false;
        mtu = 23;
        writeQueue.clear();
    }

    private void closed() {
        handler.removeCallbacks(connectTimeout);
        closeGatt();
        notifyConnect(0);
    }

    private void notifyConnect(int status) {
        handler.post(() -> {
            BleConnectChangeCallback callback = connectCallback;
            if (callback != null) callback.onConnectChange(status);
        });
    }

    public BluetoothGattCharacteristic getGattCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt g = gatt;
        // Null before services are discovered, without a connection, or when a UUID is not
        // offered; a malformed UUID string throws IllegalArgumentException.
        BluetoothGattService service = g == null ? null : g.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** writeDescriptor: also write the client configuration descriptor. */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, boolean writeDescriptor) {
        BluetoothGatt g = gatt;
        if (g == null || !g.setCharacteristicNotification(characteristic, enable)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // True without a descriptor write when none is asked for or the characteristic lacks the
        // descriptor; otherwise the answer is only whether the write was started.
        if (!writeDescriptor || descriptor == null) return true;
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return g.writeDescriptor(descriptor);
    }

    public boolean requestMtu(int mtu, BleMtuChangedCallback callback) {
        BluetoothGatt g = gatt;
        // The callback is kept even with no connection. A success raises mtu in onMtuChanged, so
        // later sends use bigger chunks: an MTU of 185 gives 182-byte chunks.
        mtuCallback = callback;
        return g != null && g.requestMtu(mtu);
    }

    public synchronized boolean send(BleData data) {
        BluetoothGattCharacteristic characteristic = getGattCharacteristic(data.getUuidServices(), data.getUuidCharacteristic());
        if (characteristic == null) return false;
        writeCharacteristic = characteristic;
        // Writing starts only from an empty queue; otherwise the chain driven by
        // onCharacteristicWrite reaches the new chunks after the earlier ones.
        boolean idle = writeQueue.isEmpty();
        byte[] bytes = data.getData();
        // 50 bytes at mtu 23 become chunks of 20, 20 and 10; empty data queues nothing yet still
        // returns true.
        for (int start = 0; start < bytes.length; start += mtu - 3) {
            writeQueue.add(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + mtu - 3)));
        }
        if (idle) writeNext();
        return true;
    }

    private synchronized void writeNext() {
        // Peeks without removing, so the chunk stays at the head until it is confirmed. If the
        // write cannot start, every queued chunk is dropped without a report.
        byte[] bytes = writeQueue.peek();
        if (bytes == null || gatt == null) return;
        writeCharacteristic.setValue(bytes);
        if (!gatt.writeCharacteristic(writeCharacteristic)) writeQueue.clear();
    }

    private void receive(BluetoothGattCharacteristic characteristic, byte[] value) {
        BleData data = new BleData();
        data.setUuidServices(characteristic.getService().getUuid().toString());
        data.setUuidCharacteristic(characteristic.getUuid().toString());
        data.setData(value);
        handler.post(() -> {
            BleReceiveDataCallback callback = receiveCallback;
            if (callback != null) callback.onBleReceive(data);
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) return;
            // A connected link is not ready yet; status 1 waits for service discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices();
            else closed();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closed();
                return;
            }
            handler.removeCallbacks(connectTimeout);
            connected = true;
            notifyConnect(1);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            if (success) mtu = newMtu;
            BleMtuChangedCallback callback = mtuCallback;
            if (callback != null) handler.post(() -> callback.onMtuChanged(success, newMtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Locked because GATT callbacks arrive on a Bluetooth thread, while send and closeGatt
            // may run on another.
            synchronized (BleManager.this) {
                writeQueue.poll();
                if (status != BluetoothGatt.GATT_SUCCESS) writeQueue.clear();
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Before API 33 the platform calls this form, and from 33 the three-argument one, so
            // overriding both delivers each notification once.
            receive(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            receive(characteristic, value);
        }
    };
}
