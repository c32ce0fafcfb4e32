// Stand-in for React Native's bridge Callback: a JS function a native method answers once.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
