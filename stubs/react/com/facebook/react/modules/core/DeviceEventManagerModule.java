// Stand-in for React Native's DeviceEventManagerModule. RCTDeviceEventEmitter, which delivers native
// events to JS, here keeps every event it is given ({name, data}, oldest first).
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        private final List<Object[]> mEvents = Collections.synchronizedList(new ArrayList<>());

        /**
         * Only records the event; nothing reaches JavaScript, unlike React Native, which delivers
         * it.
         */
        public void emit(String eventName, Object data) {
            mEvents.add(new Object[]{eventName, data});
        }

        public List<Object[]> getEvents() {
            return mEvents;
        }
    }
}
