/*
 * Runs the module's @ReactMethods from a JSON script much as JavaScript would, and prints each
 * outcome. run makes AsyncTasks run inline, installs the in-memory ContactsProvider and seeds it
 * through addContact. For each call it finds the method with reactMethod, passes printing promises
 * and script strings as arguments, invokes it, and drains the main looper so that what the call
 * posts prints before the next call starts.
 */
package com.telbetia.hihive.community;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ContactsProvider;

/**
 * Plays React Native's part: loads the module through ReactBridgePackage and calls its
 * ReactMethods as JavaScript would, from the JSON file that the system property "calls" names:
 * {"calls": [["methodName", "arg", ...], ...]}, after adding its "contacts": [["name", "number", ...], ...]
 * to the device's contacts (the stand-in in stubs/). Prints what is resolved, rejected, returned and emitted.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Any AsyncTask the module starts runs on the calling thread, so its background part is
        // done by the time invoke returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Must come before addContact, whose inserts need a provider registered under the contacts
        // authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Application application = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(application);
        // Each event prints its data's toString, which for a WritableNativeMap lists its entries.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (eventName, data) -> System.out.println("event " + eventName + ": " + data));

        NativeModule module = new ReactBridgePackage().createNativeModules(context).get(0);
        System.out.println("module " + module.getName());

        // The script path is the system property calls; if the property is unset, Paths.get gets
        // null and throws NullPointerException.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))));
        // contacts may be absent, since optJSONArray gives null, but calls below is required and
        // getJSONArray throws without it.
        JSONArray contacts = file.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONArray contact = contacts.getJSONArray(i);
            // Every entry after the name is a number: ["Dan","444","555"] gives {"444","555"} and
            // ["Eve"] gives none, while an empty entry makes a negative size and throws.
            String[] numbers = new String[contact.length() - 1];
            for (int n = 0; n < numbers.length; n++) {
                numbers[n] = contact.getString(n + 1);
            }
            addContact(application.getContentResolver(), contact.getString(0), numbers);
        }
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            String name = call.getString(0);
            Method method = reactMethod(module, name);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int a = 0; a < types.length; a++) {
                // The value for parameter a is read from index a+1, so a Promise still uses up its
                // index; each other parameter gets a String, and a value missing from the script
                // makes getString throw.
                args[a] = types[a] == Promise.class ? printing(name) : call.getString(a + 1);
            }
            // An exception thrown inside the method comes back wrapped in
            // InvocationTargetException and ends run.
            Object returned = method.invoke(module, args);
            // Only synchronous methods such as decryptPBEWithMD5AndDES_v2 return a value; the
            // others answer through the promise or an event.
            if (method.getReturnType() != void.class) {
                System.out.println(name + " returned " + returned);
            }
            shadowOf(getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity, such
            // as the VIEW intent from executeUrlScheme, prints once.
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started != null) {
                System.out.println("started activity " + started + " " + started.getData());
            }
        }
    }

    /**
     * Inserts one contact row, then one phone row per number linked through the new id;
     * ReactBridgeTest seeds its contacts with it too.
     */
    static void addContact(ContentResolver resolver, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The provider appends the new row's id to the returned URI, and parseId reads it back.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            resolver.insert(Phone.CONTENT_URI, phone);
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

    /**
     * Settles nothing and only prints; a null reject message prints as null.
     */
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
