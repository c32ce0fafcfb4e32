/*
 * Static holder for the cloud objects: init reads the environment, points the HTTP manager at the
 * host, opens the database and then builds one user, family, device, mesh, group and scene-linkage
 * object, which the getters return. Calling init again replaces every object.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartGroup;
import com.velrivik.tsmart.cloud.TSmartMesh;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;

/**
 * Entry to the cloud: the App calls init(Context) once; the getters give the API objects
 * (null before init).
 */
public class TSmartApi {
    private static Context context;
    private static TSmartUser user;
    private static TSmartFamily family;
    private static TSmartDevice device;
    private static TSmartMesh mesh;
    private static TSmartGroup group;
    private static TSmartSceneLinkage sceneLinkage;

    public static void init(Context appContext) {
        // Keeps the application context, not the one passed in, so an Activity given here is not
        // held for the life of the process.
        context = appContext.getApplicationContext();
        TSmartEnvironment.init(context);
        // Must follow TSmartEnvironment.init, since the host comes from the meta-data it reads;
        // without that meta-data the base URL is null.
        HttpRequestManager.instance().setBaseUrl(TSmartEnvironment.getHost());
        DaoManager.getInstance().init(context);
        user = new TSmartUser();
        family = new TSmartFamily();
        device = new TSmartDevice();
        mesh = new TSmartMesh();
        group = new TSmartGroup();
        sceneLinkage = new TSmartSceneLinkage();
    }

    public static Context getContext() {
        return context;
    }

    public static TSmartUser TSmartUser() {
        return user;
    }

    /** An ITSmartFamily. */
    public static TSmartFamily TSmartFamily() {
        return family;
    }

    public static TSmartDevice TSmartDevice() {
        return device;
    }

    public static TSmartMesh TSmartMesh() {
        return mesh;
    }

    public static TSmartGroup TSmartGroup() {
        return group;
    }

    public static TSmartSceneLinkage TSmartSceneLinkage() {
        return sceneLinkage;
    }
}
