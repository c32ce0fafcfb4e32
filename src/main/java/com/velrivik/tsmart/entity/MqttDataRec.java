/*
 * Read-only device data delivered through DeviceAttribueUpdateCallback, whose attributes come as a
 * map keyed by string rather than a list.
 */
package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

public class MqttDataRec {
    private String mac;
    private int cmd;
    private Map<String, TBAttribute> command;

    public String getMac() {
        return mac;
    }

    public int getCmd() {
        return cmd;
    }

    public Map<String, TBAttribute> getCommand() {
        return command;
    }
}
