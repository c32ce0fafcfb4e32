/*
 * Device data to send: an integer command code, the device's mac and a list of TBAttribute values,
 * all settable so a sender can fill it field by field; unlike MqttDataRec, the attributes are an
 * ordered list rather than a map.
 */
package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;

public class MqttData {
    private int cmd;
    private String mac;
    private List<TBAttribute> command;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public List<TBAttribute> getCommand() {
        return command;
    }

    public void setCommand(List<TBAttribute> command) {
        this.command = command;
    }
}
