package com.velrivik.base.bean;

/**
 * Sticky EventBus event: the current family has been loaded or changed (the receivers read the
 * family from TSmartFamily).
 */
public class FamilyEvent {
}
