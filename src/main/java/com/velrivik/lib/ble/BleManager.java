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
import android.bluetooth.le.ScanRecord;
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
 * The phone's BLE central on Android's BluetoothAdapter / BluetoothLeScanner / BluetoothGatt: timed
 * scans, one GATT connection, notifications, MTU, and writes split into (MTU - 3) byte chunks sent one
 * after another. Every callback is delivered on the main thread.
 */
public class BleManager {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private BleScanCallback bleScanCallback;
    private BleConnectChangeCallback bleConnectChangeCallback;
    private BleReceiveDataCallback bleReceiveDataCallback;
    private BleMtuChangedCallback bleMtuChangedCallback;
    private BluetoothLeScanner scanner;
    private boolean scaning;
    private BluetoothGatt gatt;
    private boolean connected;
    private int mtu = 23;
    private BluetoothGattCharacteristic writeCharacteristic;

    public static synchronized BleManager instance() {
        if (sInstance == null) sInstance = new BleManager();
        return sInstance;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) ActivityManager.getManager().getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void setBleScanCallback(BleScanCallback callback) {
        bleScanCallback = callback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        bleConnectChangeCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        bleReceiveDataCallback = callback;
    }

    public boolean isScaning() {
        return scaning;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            BleDevice device = new BleDevice(result.getDevice(), record == null ? null : record.getDeviceName(),
                    result.getRssi(), record == null ? null : record.getBytes());
            BleScanCallback callback = bleScanCallback;
            if (callback != null) callback.onBleScan(device);
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (BleManager.this) {
                scaning = false;
                handler.removeCallbacks(scanTimeout);
            }
            scanError("scan failed, error " + errorCode);
        }
    };

    private final Runnable scanTimeout = () -> {
        stopScan();
        BleScanCallback callback = bleScanCallback;
        if (callback != null) callback.onBleScanFinish();
    };

    /** Scans for the given seconds; then onBleScanFinish. A running scan is restarted. */
    public synchronized void startScan(int seconds) {
        stopScan();
        BluetoothAdapter adapter = adapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            scanError("Bluetooth is off");
            return;
        }
        scaning = true;
        scanner.startScan(scanCallback);
        handler.postDelayed(scanTimeout, seconds * 1000L);
    }

    /** Ends the scan now, without onBleScanFinish. */
    public synchronized void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scaning) {
            scaning = false;
            scanner.stopScan(scanCallback);
        }
    }

    private void scanError(String msg) {
        handler.post(() -> {
            BleScanCallback callback = bleScanCallback;
            if (callback != null) callback.onBleScanError(msg);
        });
    }

    public void connect(boolean autoConnect, String mac, int timeoutSeconds) {
        connect(autoConnect, adapter().getRemoteDevice(mac.toUpperCase()), timeoutSeconds);
    }

    public void connect(boolean autoConnect, BleDevice device, int timeoutSeconds) {
        if (device != null) connect(autoConnect, device.getDevice(), timeoutSeconds);
    }

    private synchronized void connect(boolean autoConnect, BluetoothDevice device, int timeoutSeconds) {
        closeGatt();
        gatt = device.connectGatt(ActivityManager.getManager().getApplication(), autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(connectTimeout, timeoutSeconds * 1000L);
    }

    private final Runnable connectTimeout = () -> {
        if (!connected) {
            closeGatt();
            notifyConnect(STATE_DISCONNECTED);
        }
    };

    public synchronized void disconnect() {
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
        writeCharacteristic = null;
    }

    private void notifyConnect(int status) {
        handler.post(() -> {
            BleConnectChangeCallback callback = bleConnectChangeCallback;
            if (callback != null) callback.onConnectChange(status);
        });
    }

    public BluetoothGattCharacteristic getGattCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt g = gatt;
        BluetoothGattService service = g == null ? null : g.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** Turns notifications of the characteristic on or off; writeDescriptor also writes its client configuration. */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, boolean writeDescriptor) {
        BluetoothGatt g = gatt;
        if (g == null || !g.setCharacteristicNotification(characteristic, enable)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (writeDescriptor && descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return g.writeDescriptor(descriptor);
        }
        return true;
    }

    /** Asks for a new MTU; the callback gets the answer. Nothing happens while not connected. */
    public boolean requestMtu(int mtu, BleMtuChangedCallback callback) {
        BluetoothGatt g = gatt;
        if (g == null) return false;
        bleMtuChangedCallback = callback;
        return g.requestMtu(mtu);
    }

    /** Queues the bytes for the characteristic, in chunks of MTU - 3. False when it is not there. */
    public synchronized boolean send(BleData data) {
        BluetoothGattCharacteristic characteristic = getGattCharacteristic(data.getUuidServices(), data.getUuidCharacteristic());
        if (characteristic == null) return false;
        if (characteristic != writeCharacteristic) writeQueue.clear();
        writeCharacteristic = characteristic;
        boolean idle = writeQueue.isEmpty();
        byte[] bytes = data.getData();
        int chunk = mtu - 3;
        for (int start = 0; start < bytes.length; start += chunk) {
            writeQueue.add(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + chunk)));
        }
        if (idle) writeNext();
        return true;
    }

    private synchronized void writeNext() {
        byte[] bytes = writeQueue.peek();
        if (bytes == null || gatt == null) return;
        writeCharacteristic.setValue(bytes);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(writeCharacteristic)) writeQueue.clear();
    }

    private void receive(BluetoothGattCharacteristic characteristic, byte[] value) {
        BleData data = new BleData();
        data.setUuidServices(characteristic.getService().getUuid().toString());
        data.setUuidCharacteristic(characteristic.getUuid().toString());
        data.setData(value);
        handler.post(() -> {
            BleReceiveDataCallback callback = bleReceiveDataCallback;
            if (callback != null) callback.onBleReceive(data);
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else {
                handler.removeCallbacks(connectTimeout);
                closeGatt();
                notifyConnect(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) return;
            handler.removeCallbacks(connectTimeout);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                notifyConnect(STATE_CONNECTED);
            } else {
                closeGatt();
                notifyConnect(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu;
            BleMtuChangedCallback callback = bleMtuChangedCallback;
            if (callback != null) {
                handler.post(() -> callback.onMtuChanged(status == BluetoothGatt.GATT_SUCCESS, newMtu, status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleManager.this) {
                writeQueue.poll();
                if (status != BluetoothGatt.GATT_SUCCESS) writeQueue.clear();
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            receive(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            receive(characteristic, value);
        }
    };
}
