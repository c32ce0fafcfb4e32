package com.velrivik.base.bean;

/** EventBus event: an action name with an object, string and int argument. */
public class XgEvent {
    private String action;
    private Object objArg;
    private String strArg;
    private int intArg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getObjArg() {
        return objArg;
    }

    public void setObjArg(Object objArg) {
        this.objArg = objArg;
    }

    public String getStrArg() {
        return strArg;
    }

    public void setStrArg(String strArg) {
        this.strArg = strArg;
    }

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }
}
