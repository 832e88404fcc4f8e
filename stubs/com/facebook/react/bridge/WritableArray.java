// Stand-in for React Native's WritableArray: called members only.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushString(String value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);
}
