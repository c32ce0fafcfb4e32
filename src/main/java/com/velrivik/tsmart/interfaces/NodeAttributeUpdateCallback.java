/*
 * Receives attribute lists grouped under integer keys, all in one call.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Map;

public interface NodeAttributeUpdateCallback {
    void onNodeAttributeUpdate(Map<Integer, List<TBAttribute>> attributeList);
}
