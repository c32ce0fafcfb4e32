// Stand-in for React Native's ReactPackage (com.facebook.react): a package hands the native modules
// it makes to the React host when the host starts. Pure Java, no JS engine.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
