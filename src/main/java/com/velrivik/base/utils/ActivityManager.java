/*
 * Keeps one shared, ordered list of live activities fed by the lifecycle callbacks. A created
 * activity goes to the front, a resumed one moves to the end, and a destroyed one is dropped, so
 * the tail is normally the last resumed screen. init must run before getApplication is used,
 * because SPHelper and ToastUtils read the application from it.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities (App registers the lifecycle callbacks); the last resumed one is current.
 * Also gives the static helpers the application context.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager sManager = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();
    private Application mApplication;

    public static ActivityManager getManager() {
        return sManager;
    }

    public void init(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Appends at the end when absent, which makes the activity current before it is resumed; a
     * duplicate call changes nothing.
     */
    public void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public Activity getCurrentActivity() {
        // Returns null while the list is empty, for example before any activity has been created.
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void CloseActivity(Class<?> cls) {
        // Iterates over a copy so entries can be removed from mActivities mid-loop. The exact
        // class match skips subclasses of cls, and every listed instance of that class is
        // finished.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // a new screen is live at once, but current only once it is resumed
        if (!mActivities.contains(activity)) mActivities.add(0, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remove then add moves an already listed activity to the tail; an activity that is not
        // listed is simply added there.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // the list changes only on create, resume and destroy
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // the list changes only on create, resume and destroy
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // the list changes only on create, resume and destroy
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // the list changes only on create, resume and destroy
    }
}
