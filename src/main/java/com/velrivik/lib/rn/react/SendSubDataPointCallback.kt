/*
 * Singleton that gives no JS answer: the send outcome only reaches the log.
 */
package com.velrivik.lib.rn.react

import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.utils.MyLogger

/** Logs the outcome of a command sent through a mesh device's gateway. */
object SendSubDataPointCallback : MqttSendCallback {
    override fun onSendComplete(mqttCommand: MqttCommand?) {
        // A null command logs result=null.
        MyLogger.commLog().i("RN sendDP via gateway: result=${mqttCommand?.result}")
    }
}
