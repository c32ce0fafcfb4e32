/*
 * Plain mutable carrier; fields left unset keep the Java defaults of null and 0.
 */
package com.velrivik.base.bean;

/** EventBus event: an action with an object, string and int argument. */
public class XgEvent {
    public String action;
    public Object objArg;
    public String strArg;
    public int intArg;
}
