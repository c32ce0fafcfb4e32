package com.velrivik.base.bean;

import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

/** Sticky EventBus event: the room a device being added goes into. */
public class FamilyRoomEvent {
    private FamilyRoomEntity familyRoomEntity;

    public FamilyRoomEvent() {
    }

    public FamilyRoomEvent(FamilyRoomEntity familyRoomEntity) {
        this.familyRoomEntity = familyRoomEntity;
    }

    public FamilyRoomEntity getFamilyRoomEntity() {
        return familyRoomEntity;
    }

    public void setFamilyRoomEntity(FamilyRoomEntity familyRoomEntity) {
        this.familyRoomEntity = familyRoomEntity;
    }
}
