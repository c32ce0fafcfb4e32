/*
 * Builds outgoing link frames, reassembles incoming ones and reads scan adverts into a BleEntity.
 * onPacking stamps each frame with the next value of a shared sequence counter. onPackingAck
 * echoes a received frame's seq and cmd. onParsePackage appends each notification to a buffer kept
 * between calls, cuts out every complete frame whose checksum matches and keeps the unfinished
 * tail. It then hands the frames to the registered callbacks after releasing the buffer's lock.
 * The buffer and the counter belong to the single shared instance, and resetTemp clears the buffer
 * between exchanges.
 */
package com.velrivik.tsmart.utils;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.entity.BleEntity;
import com.velrivik.tsmart.entity.BlePackage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE link protocol, the same both ways. Frame: [0xA5][flag][seq][cmd][len hi][len lo][payload][sum],
 * sum = all earlier bytes of the frame added, & 0xFF. flag 128 = ack wanted, 64 = an ack (same seq and cmd,
 * no payload), 0 = plain. onParsePackage joins notifications of any size into frames for the callbacks.
 * Advert: manufacturer data (type 0xFF) [54 56 (company 0x5654)][flags: bit0 = waiting to be bound]
 * [mac: 6 bytes][product code, ASCII]; an unprovisioned mesh device adds service data (type 0x16) of the
 * Mesh Provisioning Service: [27 18][device UUID: 16 bytes][OOB: 2 bytes].
 */
public class BlePackageUtil {
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final int HEAD = 0xA5, FLAG_ACK = 64, COMPANY_ID = 0x5654, MESH_PROVISIONING = 0x1827;
    public static final BlePackageUtil instance = new BlePackageUtil();

    /**
     * Copy-on-write lets a callback unregister itself while onParsePackage is iterating, without
     * breaking the loop.
     */
    private final List<BlePackageCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds bytes received but not yet part of a complete frame. It is guarded by its own monitor
     * rather than the instance's, so packing and parsing do not block each other.
     */
    private final ByteArrayOutputStream temp = new ByteArrayOutputStream();
    /**
     * Holds the last sequence number sent. The first frame carries 1, and after 255 the number
     * wraps to 0.
     */
    private int seq;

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
        // Registering the same callback twice is ignored, so each callback is called once per
        // frame.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterBlePackageCallback(BlePackageCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The method is synchronized so that two senders never get the same seq.
     */
    public synchronized byte[] onPacking(int cmd, byte[] data) {
        seq = (seq + 1) & 0xFF;
        return frame(0, seq, cmd, data);
    }

    public byte[] onPackingAck(BlePackage pg) {
        // An ack has no payload, so it is always 7 bytes. It reuses pg's seq and cmd, as the
        // protocol pairs an ack with its frame.
        return frame(FLAG_ACK, pg.getSeq(), pg.getCmd(), new byte[0]);
    }

    private static byte[] frame(int flag, int seq, int cmd, byte[] payload) {
        // The frame adds seven bytes: six header bytes before the payload and the checksum after
        // it. Example: seq 1, cmd 0x01, payload {0x10} gives A5 00 01 01 00 01 10, and the
        // checksum is (165+0+1+1+0+1+16)&0xFF = 184 = 0xB8.
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) flag;
        frame[2] = (byte) seq;
        frame[3] = (byte) cmd;
        // The length is big-endian, so a 300-byte payload is written as 01 2C.
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        // The checksum covers every byte before it, including the head byte.
        frame[frame.length - 1] = (byte) checksum(frame, frame.length - 1);
        return frame;
    }

    private static int checksum(byte[] bytes, int length) {
        int sum = 0;
        // Masking with 0xFF turns signed Java bytes into values from 0 to 255 before adding, and
        // only the low byte of the total is kept.
        for (int k = 0; k < length; k++) sum += bytes[k] & 0xFF;
        return sum & 0xFF;
    }

    public void onParsePackage(byte[] data) {
        // Frames are collected here and delivered only after the lock is released. That way
        // callbacks never run while holding the buffer, and cannot change it in the middle of a
        // scan.
        List<BlePackage> packages = new ArrayList<>();
        synchronized (temp) {
            temp.write(data, 0, data.length);
            // This is a snapshot of all pending bytes. The scan works on the copy, and temp is
            // rebuilt from whatever is left at the end.
            byte[] buffer = temp.toByteArray();
            int start = 0;
            while (true) {
                while (start < buffer.length && (buffer[start] & 0xFF) != HEAD) start++;
                // Fewer than 7 bytes after a head byte cannot be a whole frame yet, so the scan
                // waits for more data. If no head byte was found at all, start equals the length
                // and everything is dropped.
                if (buffer.length - start < 7) break;
                int length = ((buffer[start + 4] & 0xFF) << 8) | (buffer[start + 5] & 0xFF);
                // The header's length says how much more data is needed. For example, a length of
                // 10 needs 17 bytes counted from the head.
                if (buffer.length - start < length + 7) break;
                // The checksum is recomputed over the head, the header and the payload, then
                // compared with the byte that follows the payload.
                if ((buffer[start + length + 6] & 0xFF) != checksum(Arrays.copyOfRange(buffer, start, start + length + 6), length + 6)) {
                    start++; // not a frame start: look for the next head byte
                    continue;
                }
                packages.add(new BlePackage(buffer[start + 1] & 0xFF, buffer[start + 2] & 0xFF, buffer[start + 3] & 0xFF,
                        Arrays.copyOfRange(buffer, start + 6, start + 6 + length)));
                // Moves past the whole frame, checksum included, so several frames arriving in one
                // notification are each found.
                start += length + 7;
            }
            // Only the unparsed tail is kept. Bytes before a head byte and finished frames are
            // discarded, and a partial frame is kept for the next call.
            temp.reset();
            temp.write(buffer, start, buffer.length - start);
        }
        // Every callback receives each frame, and frames are delivered in the order they arrived.
        for (BlePackage pg : packages) {
            for (BlePackageCallback callback : callbacks) callback.onPackage(pg);
        }
    }

    /** Drops partly received bytes before a new exchange. */
    public void resetTemp() {
        synchronized (temp) {
            temp.reset();
        }
    }

    /** null when the advert is not one of ours */
    public BleEntity parseScanRecord(BleDevice device) {
        // A scan record is a series of structures laid out as [length][type][length-1 value
        // bytes].
        byte[] record = device.getScanRecord();
        if (record == null) return null;
        BleEntity entity = null;
        BleEntity.ParsedUuid parsedUuid = null;
        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            // A zero length marks the padding at the end of the record. A structure running past
            // the end stops the parse, but whatever was found so far is kept.
            if (length == 0 || pos + 1 + length > record.length) break;
            int type = record[pos + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange(record, pos + 2, pos + 1 + length);
            // Nine bytes are the minimum for the company id, the flag byte and the mac, so the
            // product code may be empty. A shorter structure carrying this company id is skipped.
            if (type == 0xFF && value.length >= 9 && ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) == COMPANY_ID) {
                entity = new BleEntity();
                entity.setBind((value[2] & 1) != 0);
                // The hex text is uppercased with Locale.ROOT so the result does not depend on the
                // phone's language.
                entity.setMac(Tools.bytesToHexString(Arrays.copyOfRange(value, 3, 9)).toUpperCase(Locale.ROOT));
                entity.setProductCode(new String(value, 9, value.length - 9, StandardCharsets.US_ASCII));
            } else if (type == 0x16 && value.length >= 2 && ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) == MESH_PROVISIONING) {
                // Everything after the 2-byte service UUID is kept. This structure may appear
                // before or after the manufacturer data.
                parsedUuid = new BleEntity.ParsedUuid(Arrays.copyOfRange(value, 2, value.length));
            }
            pos += 1 + length;
        }
        // The mesh data is attached only when the manufacturer data matched, and parsedUuid may
        // still be null. If several manufacturer structures match, the last one wins.
        if (entity != null) entity.setParsedUuid(parsedUuid);
        return entity;
    }
}
