// Stand-in for React Native's WritableNativeArray: a list that holds what is pushed on it, for the host to read.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    public void pushString(String value) { add(value); }

    public void pushInt(int value) { add(value); }

    public void pushDouble(double value) { add(value); }

    public void pushBoolean(boolean value) { add(value); }

    public void pushMap(WritableMap value) { add(value); }

    public void pushArray(WritableArray value) { add(value); }
}
