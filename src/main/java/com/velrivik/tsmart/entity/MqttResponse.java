package com.velrivik.tsmart.entity;

/** An MQTT message body: {"common":{"uid","productId","msgId"},"data":T}. */
public class MqttResponse<T> {
    private Common common;
    private T data;

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static class Common {
        private String uid;
        private String productId;
        private long msgId;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }
    }
}
