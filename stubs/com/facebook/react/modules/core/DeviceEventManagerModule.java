// Stand-in for React Native's DeviceEventManagerModule: the event emitter that the host registers
// on the ReactApplicationContext and that hands each event to JavaScript.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
