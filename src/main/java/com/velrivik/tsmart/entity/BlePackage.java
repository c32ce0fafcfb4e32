/*
 * Holds one BLE frame's fields, fixed at construction with no setters, but the payload array is
 * shared with whoever passed it in, so its bytes can still change.
 */
package com.velrivik.tsmart.entity;

/** One BLE frame (see BlePackageUtil): flag (128 = ack wanted, 64 = this is an ack), seq, cmd and payload. */
public class BlePackage {
    private int flag;
    private int seq;
    private int cmd;
    private byte[] payload;

    public BlePackage(int flag, int seq, int cmd, byte[] payload) {
        this.flag = flag;
        this.seq = seq;
        this.cmd = cmd;
        this.payload = payload;
    }

    public int getFlag() {
        return flag;
    }

    public int getSeq() {
        return seq;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getPayload() {
        return payload;
    }
}
