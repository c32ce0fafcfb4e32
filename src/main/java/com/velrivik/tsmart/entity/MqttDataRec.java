package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

/** One reported item: the reporting device's mac (extAddr), cmd code and its point values keyed by point name. */
public class MqttDataRec {
    private String mac;
    private int cmd;
    private Map<String, TBAttribute> command;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Map<String, TBAttribute> getCommand() {
        return command;
    }

    public void setCommand(Map<String, TBAttribute> command) {
        this.command = command;
    }
}
