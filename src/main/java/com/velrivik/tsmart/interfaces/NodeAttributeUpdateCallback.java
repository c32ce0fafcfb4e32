package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Map;

/** Attribute reports of SIG-mesh nodes, keyed by the node's unicast address. */
public interface NodeAttributeUpdateCallback {
    void onNodeAttributeUpdate(Map<Integer, List<TBAttribute>> attributeList);
}
