/*
 * Wraps the cloud's Bluetooth mesh endpoints. Each method maps its arguments to named parameters,
 * makes one get or post, and hands the answer to the callback, keeping no state. Addresses, keys
 * and UUIDs travel unchanged, as the hex or text strings the caller gives. meshCreateOrGet and
 * getUnicastAddress supply the mesh and the addresses that the node and gateway calls then name.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

/** The family's Bluetooth SIG mesh in the cloud: network keys, addresses, nodes and gateways. */
public class TSmartMesh extends CloudApi {

    /** The family's mesh (created on first call): meshId, netKey, appKey and the next free unicastAddr (hex). */
    public void meshCreateOrGet(String familyId, String meshName, HttpFormatCallback<MeshEntity> callback) {
        post(HttpUrl.BLUETOOTH_MESH_CREATE_GET, params("familyId", familyId, "meshName", meshName), callback);
    }

    /** Reserves count unicast addresses in the mesh; data = the first one as hex text (e.g. "0005"). */
    public void getUnicastAddress(String meshUUID, int count, HttpFormatCallback<String> callback) {
        get(HttpUrl.BLUETOOTH_MESH_UNICAST_ADDRESS_GET, params("meshUUID", meshUUID, "count", count), callback);
    }

    /** Adds a provisioned node (addresses and keys in hex) to the mesh and to the current family. */
    public void addMeshNode(String productId, String mac, String meshUUID, String unicastAddr, String roomId,
                            String deviceKey, String deviceUUID, int elementCount, HttpFormatCallback<JsonObject> callback) {
        // elementCount matters because in a Bluetooth mesh each element of a node takes its own
        // unicast address, counting up from unicastAddr. A node at "0005" with 3 elements uses
        // 0005, 0006 and 0007, so the next node needs "0008" or higher.
        post(HttpUrl.BLUETOOTH_MESH_NODE_ADD, params("productId", productId, "mac", mac, "meshUUID", meshUUID,
                "unicastAddr", unicastAddr, "roomId", roomId, "deviceKey", deviceKey, "deviceUUID", deviceUUID,
                "elementCount", elementCount), callback);
    }

    /** Adds a mesh gateway (did = its device uid) and binds it to the family; data = the new deviceId. */
    public void meshGatewayAddandBind(String did, String meshUUID, String mac, String productId, String familyId,
                                      String unicastAddr, HttpFormatCallback<String> callback) {
        // Both did and mac are sent for the gateway, and familyId names the family to bind it to.
        post(HttpUrl.BLUETOOTH_MESH_GATEWAY_ADD_BIND, params("did", did, "meshUUID", meshUUID, "mac", mac,
                "productId", productId, "familyId", familyId, "unicastAddr", unicastAddr), callback);
    }

    /**
     * A node is removed by its cloud deviceId alone; neither mesh nor family is sent.
     */
    public void deleteMeshNode(String deviceId, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.BLUETOOTH_MESH_NODE_DELETE, params("deviceId", deviceId), callback);
    }

    /**
     * A gateway is removed by its uid, and meshUUID and familyId are sent with it.
     */
    public void meshGatewayRemove(String meshUUID, String gatewayUid, String familyId, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.BLUETOOTH_MESH_GATEWAY_REMOVE, params("meshUUID", meshUUID, "gatewayUid", gatewayUid, "familyId", familyId), callback);
    }
}
