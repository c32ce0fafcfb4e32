/*
 * Wraps one-permission runtime requests for a fragment. checkLocationsPermission stores the
 * callback and then either reports success at once or asks the system. The fragment must forward
 * its onRequestPermissionsResult here so the stored callback hears the outcome.
 */
package com.velrivik.base.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission requests of a fragment: a granted permission answers at once, otherwise the
 * system asks and {@link #onRequestPermissionsResult} reports to the callback.
 */
public class PermissionsManager {
    public interface PermissionsCallback {
        void onPermissionsSuccess(int code);

        void onPermissionsFailure(int code);
    }

    private final Fragment mFragment;
    private PermissionsCallback mCallback;

    public PermissionsManager(Fragment fragment) {
        mFragment = fragment;
    }

    public void checkLocationsPermission(int requestCode, PermissionsCallback callback, String permission) {
        // Kept for the later system answer; a new check replaces it, so only the latest callback
        // is told.
        mCallback = callback;
        if (ContextCompat.checkSelfPermission(mFragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsSuccess(requestCode);
        } else {
            mFragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (mCallback == null) return;
        // An empty result array counts as refused; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mCallback.onPermissionsSuccess(requestCode);
        } else {
            mCallback.onPermissionsFailure(requestCode);
        }
    }
}
