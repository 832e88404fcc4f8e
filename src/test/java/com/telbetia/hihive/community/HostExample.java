package com.telbetia.hihive.community;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays React Native's part: loads the module through ReactBridgePackage and calls its
 * ReactMethods as JavaScript would, from the JSON file that the system property "calls" names:
 * {"calls": [["methodName", "arg", ...], ...]}. Prints what is resolved, rejected, returned and emitted.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application application = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (eventName, data) -> System.out.println("event " + eventName + ": " + data));

        NativeModule module = new ReactBridgePackage().createNativeModules(context).get(0);
        System.out.println("module " + module.getName());

        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))));
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            String name = call.getString(0);
            Method method = reactMethod(module, name);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int a = 0; a < types.length; a++) {
                args[a] = types[a] == Promise.class ? printing(name) : call.getString(a + 1);
            }
            Object returned = method.invoke(module, args);
            if (method.getReturnType() != void.class) {
                System.out.println(name + " returned " + returned);
            }
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started != null) {
                System.out.println("started activity " + started + " " + started.getData());
            }
        }
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + name);
    }

    private static Promise printing(String name) {
        return new Promise() {
            public void resolve(Object value) {
                System.out.println(name + " resolved " + value);
            }

            public void reject(String message) {
                System.out.println(name + " rejected " + message);
            }
        };
    }
}
