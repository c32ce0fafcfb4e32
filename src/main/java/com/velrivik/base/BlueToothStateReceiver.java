/*
 * Turns Bluetooth state broadcasts into a single on/off callback for one listener.
 */
package com.velrivik.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reports Bluetooth turning on or off (registered for BluetoothAdapter.ACTION_STATE_CHANGED). */
public class BlueToothStateReceiver extends BroadcastReceiver {
    public interface OnBlueToothStateListener {
        void onState(boolean isOpen);
    }

    private OnBlueToothStateListener mListener;

    public void setOnBlueToothStateListener(OnBlueToothStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, which matches neither case below and is dropped.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Turning-on and turning-off states are ignored, so the listener sees only settled states;
        // nothing is sent while no listener is set.
        if (mListener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
            mListener.onState(state == BluetoothAdapter.STATE_ON);
        }
    }
}
