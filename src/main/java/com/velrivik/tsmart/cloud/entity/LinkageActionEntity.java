/*
 * Adds only its own CREATOR, so unparcelling yields a LinkageActionEntity rather than a
 * SceneActionEntity.
 */
package com.velrivik.tsmart.cloud.entity;

/** A linkage's action: the same fields as a scene's action. */
public class LinkageActionEntity extends SceneActionEntity {
    public static final Creator<LinkageActionEntity> CREATOR = new JsonCreator<>(LinkageActionEntity.class);
}
