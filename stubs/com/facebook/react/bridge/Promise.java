// Stand-in for React Native's Promise, which settles a JavaScript promise: called members only.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);
}
