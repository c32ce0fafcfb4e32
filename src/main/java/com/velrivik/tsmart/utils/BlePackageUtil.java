package com.velrivik.tsmart.utils;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.entity.BleEntity;
import com.velrivik.tsmart.entity.BlePackage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE link protocol of the app's devices, the same in both directions.
 * <p>
 * Frame: [0xA5][flag][seq][cmd][len hi][len lo][payload: len bytes][checksum], where checksum is the
 * sum of all earlier bytes of the frame & 0xFF. flag 128 = the sender wants an ack, 64 = this frame is
 * the ack (same seq and cmd, empty payload), 0 = plain. Frames arrive split into notifications of any
 * size; onParsePackage joins them and hands each whole frame to the registered callbacks.
 * <p>
 * Advert (parseScanRecord): a manufacturer-specific element (type 0xFF) with company id 0x5654
 * (little-endian 54 56), then [flags: bit0 = waiting to be bound][mac: 6 bytes][product code, ASCII].
 * An unprovisioned mesh device also carries service data (type 0x16) of the Mesh Provisioning
 * Service 0x1827: [27 18][device UUID: 16 bytes][OOB: 2 bytes].
 */
public class BlePackageUtil {
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_MESH_PROVISIONING = "00001827-0000-1000-8000-00805f9b34fb";
    public static final int HEAD = 0xA5;
    public static final int FLAG_NEED_ACK = 128;
    public static final int FLAG_ACK = 64;
    public static final int COMPANY_ID = 0x5654;
    public static final BlePackageUtil instance = new BlePackageUtil();

    private final List<BlePackageCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream temp = new ByteArrayOutputStream();
    private int seq;
    private int resets;

    public interface BlePackageCallback {
        void onPackage(BlePackage blePackage);
    }

    public static BlePackageUtil getInstance() {
        return instance;
    }

    public static String getUUID_SERVICE() {
        return UUID_SERVICE;
    }

    public static String getUUID_NOTIFY() {
        return UUID_NOTIFY;
    }

    public static String getUUID_WRITE() {
        return UUID_WRITE;
    }

    public void registerBlePackageCallback(BlePackageCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterBlePackageCallback(BlePackageCallback callback) {
        callbacks.remove(callback);
    }

    /** A plain frame carrying cmd and data, with the next sequence number. */
    public synchronized byte[] onPacking(int cmd, byte[] data) {
        seq = (seq + 1) & 0xFF;
        return frame(0, seq, cmd, data);
    }

    /** The ack of a received frame that asked for one. */
    public byte[] onPackingAck(BlePackage pg) {
        return frame(FLAG_ACK, pg.getSeq(), pg.getCmd(), new byte[0]);
    }

    public static byte[] frame(int flag, int seq, int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) flag;
        frame[2] = (byte) seq;
        frame[3] = (byte) cmd;
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[frame.length - 1] = (byte) checksum(frame, frame.length - 1);
        return frame;
    }

    private static int checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int k = 0; k < length; k++) sum += bytes[k] & 0xFF;
        return sum & 0xFF;
    }

    /** Joins received bytes with what is kept from earlier calls and delivers every whole frame. */
    public void onParsePackage(byte[] data) {
        if (data == null) return;
        byte[] buffer;
        int generation;
        synchronized (temp) {
            temp.write(data, 0, data.length);
            buffer = temp.toByteArray();
            generation = resets;
        }
        int start = 0;
        while (true) {
            while (start < buffer.length && (buffer[start] & 0xFF) != HEAD) start++;
            if (buffer.length - start < 7) break;
            int length = ((buffer[start + 4] & 0xFF) << 8) | (buffer[start + 5] & 0xFF);
            if (buffer.length - start < length + 7) break;
            byte[] frame = Arrays.copyOfRange(buffer, start, start + length + 7);
            if ((frame[frame.length - 1] & 0xFF) != checksum(frame, frame.length - 1)) {
                start++;
                continue;
            }
            start += frame.length;
            BlePackage pg = new BlePackage(frame[1] & 0xFF, frame[2] & 0xFF, frame[3] & 0xFF,
                    Arrays.copyOfRange(frame, 6, 6 + length));
            for (BlePackageCallback callback : callbacks) callback.onPackage(pg);
        }
        synchronized (temp) {
            if (generation != resets) return;
            byte[] now = temp.toByteArray();
            temp.reset();
            temp.write(now, start, now.length - start);
        }
    }

    /** Drops partly received bytes, before a new exchange starts. */
    public void resetTemp() {
        synchronized (temp) {
            temp.reset();
            resets++;
        }
    }

    /** The app device advertised by this scan result, or null when the advert is not one of ours. */
    public BleEntity parseScanRecord(BleDevice device) {
        byte[] record = device.getScanRecord();
        if (record == null) return null;
        BleEntity entity = null;
        BleEntity.ParsedUuid parsedUuid = null;
        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            if (length == 0 || pos + 1 + length > record.length) break;
            int type = record[pos + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange(record, pos + 2, pos + 1 + length);
            if (type == 0xFF && value.length >= 9 && ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) == COMPANY_ID) {
                entity = new BleEntity();
                entity.setBind((value[2] & 1) != 0);
                entity.setMac(Tools.bytesToHexString(Arrays.copyOfRange(value, 3, 9)).toUpperCase(Locale.ROOT));
                entity.setProductCode(new String(value, 9, value.length - 9, StandardCharsets.US_ASCII));
            } else if (type == 0x16 && value.length >= 2 && ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) == 0x1827) {
                parsedUuid = new BleEntity.ParsedUuid(UUID_MESH_PROVISIONING, Arrays.copyOfRange(value, 2, value.length));
            }
            pos += 1 + length;
        }
        if (entity != null) entity.setParsedUuid(parsedUuid);
        return entity;
    }
}
