/*
 * Carries one room entity in a public field for subscribers to read.
 */
package com.velrivik.base.bean;

import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

/** Sticky EventBus event: the room a device being added goes into. */
public class FamilyRoomEvent {
    public FamilyRoomEntity familyRoomEntity;
}
