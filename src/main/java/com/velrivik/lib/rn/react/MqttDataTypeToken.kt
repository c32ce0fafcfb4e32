package com.velrivik.lib.rn.react

import com.google.gson.reflect.TypeToken
import com.velrivik.tsmart.entity.MqttData

/** Gson type of the command list JS sends to sendDP. */
class MqttDataTypeToken : TypeToken<List<MqttData>>()
