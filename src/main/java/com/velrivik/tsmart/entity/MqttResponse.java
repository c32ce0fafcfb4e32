/*
 * Generic envelope whose data type T is chosen by the reader, for example List<MqttDataRec> in
 * DeviceAttribueUpdateCallback.
 */
package com.velrivik.tsmart.entity;

/** An MQTT message body: {"common":{"uid","productId","msgId"},"data":T}. */
public class MqttResponse<T> {
    private Common common;
    private T data;

    public Common getCommon() {
        return common;
    }

    public T getData() {
        return data;
    }

    public static class Common {
        /**
         * Only uid is declared here, so it is the only common member an instance can expose.
         */
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
