package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities (the App registers it for the lifecycle callbacks; BaseActivity adds
 * itself too). The last resumed one is the current activity. Also holds the application context
 * for the static helpers.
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

    public void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public Activity getCurrentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** Finishes every live instance of the class. */
    public void CloseActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // only creation, resume and destruction change the list
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // only creation, resume and destruction change the list
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // only creation, resume and destruction change the list
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // only creation, resume and destruction change the list
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
