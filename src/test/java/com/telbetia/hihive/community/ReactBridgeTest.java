/*
 * Tests ReactBridge under Robolectric. setUp builds a fresh context whose event emitter appends
 * each emitted name and payload to events, and a bridge made by ReactBridgePackage. Each test
 * calls @ReactMethods, capturing promise outcomes through call and KeptPromise, then checks the
 * settled value, the hi-hive preferences, started activities or recorded events. Tests with
 * background work drain the main looper before asserting, and the HTTP and contacts tests start
 * ApiServer or the in-memory ContactsProvider themselves.
 */
package com.telbetia.hihive.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ApiServer;
import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {
    /**
     * IV and KEY are 16 ASCII characters each, so 16 bytes: one AES block and a 128-bit key, and
     * the ciphertext expected in aesRoundTrip depends on both.
     */
    static final String IV = "0123456789abcdef";
    static final String KEY = "fedcba9876543210";

    /** A Promise that keeps what it is given. */
    static class KeptPromise implements Promise {
        /**
         * Stays null unless resolve runs, so null value plus non-null error means the promise was
         * rejected.
         */
        Object value;
        String error;

        public void resolve(Object value) {
            this.value = value;
        }

        public void reject(String message) {
            // A rejection with a null message is still recorded, so assertNotNull(error) detects
            // it.
            error = message == null ? "rejected" : message;
        }
    }

    ReactApplicationContext context;
    ReactBridge bridge;
    /**
     * Each entry is {eventName, data} in emit order; JUnit makes a new instance per test, so the
     * list starts empty each time.
     */
    final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Object[]{name, data}));
        bridge = (ReactBridge) new ReactBridgePackage().createNativeModules(context).get(0);
    }

    /**
     * The file name and the keys read from it are the ones the bridge is expected to persist
     * under.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences("hi-hive", Context.MODE_PRIVATE);
    }

    /**
     * Runs a bridge method with a new KeptPromise and returns it; the promise is read straight
     * away, which works because AsyncTasks run inline.
     */
    KeptPromise call(java.util.function.Consumer<KeptPromise> method) {
        KeptPromise promise = new KeptPromise();
        method.accept(promise);
        return promise;
    }

    @Test
    public void packageRegistersTheModule() {
        List<NativeModule> modules = new ReactBridgePackage().createNativeModules(context);
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof ReactBridge);
        // getName gives the name under which JavaScript finds the module.
        assertEquals("ReactBridge", modules.get(0).getName());
        assertTrue(new ReactBridgePackage().createViewManagers(context).isEmpty());
    }

    @Test
    public void aesRoundTrip() {
        KeptPromise enc = call(p -> bridge.AESEncrypt_v2(IV, KEY, "hello hive", p));
        // The 10-byte plaintext gives 24 Base64 characters ending in ==, that is, one 16-byte
        // ciphertext block.
        assertEquals("JzbBKE1VaE0JnVY0ndfxWA==", enc.value);
        assertEquals("hello hive", call(p -> bridge.AESDecrypt_v2(IV, KEY, (String) enc.value, p)).value);

        // Decrypting with another key must reject, not resolve with garbage.
        KeptPromise wrongKey = call(p -> bridge.AESDecrypt_v2(IV, "0000000000000000", (String) enc.value, p));
        assertNull(wrongKey.value);
        assertNotNull(wrongKey.error);
    }

    @Test
    public void pbeRoundTripIsSynchronousAndEmptyPasswordGivesEmpty() throws Exception {
        // The salt is passed as text of eight comma-separated values, eight bytes being the salt
        // length of PBEWithMD5AndDES.
        String salt = "1,2,3,4,5,6,7,8";
        KeptPromise enc = call(p -> bridge.encryptPBEWithMD5AndDES_v2(salt, "hello hive", "secret", p));
        assertNotEquals("hello hive", enc.value);
        // Called directly for its return value, since this method is blocking and synchronous, as
        // asserted just below.
        assertEquals("hello hive", bridge.decryptPBEWithMD5AndDES_v2(salt, (String) enc.value, "secret"));
        // An empty password resolves to "", not to a ciphertext or a rejection.
        assertEquals("", call(p -> bridge.encryptPBEWithMD5AndDES_v2(salt, "hello hive", "", p)).value);
        assertTrue(ReactBridge.class.getMethod("decryptPBEWithMD5AndDES_v2", String.class, String.class, String.class)
                .getAnnotation(ReactMethod.class).isBlockingSynchronousMethod());
    }

    @Test
    public void lastTappedNotificationAndBackgroundColourAreKept() {
        // Before anything is stored, the ID reads as an empty string rather than null.
        assertEquals("", call(bridge::getNotificationLastTappedID).value);
        bridge.setNotificationLastTappedID("msg-42");
        assertEquals("msg-42", call(bridge::getNotificationLastTappedID).value);
        assertEquals("msg-42", prefs().getString("NotificationTapped", null));

        bridge.saveActivityBackgroundColor("#336699");
        assertEquals("#336699", prefs().getString("BackgroundColor", null));
    }

    @Test
    public void badgeCountGoesUpByOneAndClears() {
        bridge.applyNotificationBadgeCount();
        bridge.applyNotificationBadgeCount();
        // Each apply adds one to a count that starts at 0; the resolved value must be an Integer,
        // because assertEquals compares it as an Object with a boxed 2.
        assertEquals(2, call(bridge::getNotificationBadgeCount).value);
        bridge.clearNotificationBadgeCount();
        assertEquals(0, call(bridge::getNotificationBadgeCount).value);
    }

    @Test
    public void notificationListAppendsJsonAndLeavesOutTheRest() throws Exception {
        bridge.storePushNotificationListWithResolver("{\"id\": 1}");
        // A body that is not JSON is left out and the others keep their order, so id 2 ends up at
        // index 1.
        bridge.storePushNotificationListWithResolver("not json");
        bridge.storePushNotificationListWithResolver("{\"id\": 2}");
        JSONArray list = new JSONArray((String) call(bridge::retrievePushNotificationListWithResolver).value);
        assertEquals(2, list.length());
        assertEquals(2, list.getJSONObject(1).getInt("id"));

        bridge.clearPushNotificationList();
        // Once cleared, the list reads back as the string "[]".
        assertEquals("[]", call(bridge::retrievePushNotificationListWithResolver).value);
    }

    @Test
    public void urlSchemeStartsAViewActivityOrRejects() {
        KeptPromise opened = call(p -> bridge.executeUrlScheme("hihive://chat/42", p));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hihive://chat/42", started.getDataString());
        // NEW_TASK is required when an activity is started from a context that is not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(opened.error);
        assertEquals(true, opened.value);

        // With this on, Robolectric throws ActivityNotFoundException when no activity resolves the
        // intent, and the test expects the bridge to turn that into a rejection.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNotNull(call(p -> bridge.executeUrlScheme("hihive://chat/42", p)).error);
    }

    @Test
    public void apiPostAnswersWithAnEvent() throws Exception {
        // Port 0 takes any free port; the base URL is built from the port actually bound.
        HttpServer server = ApiServer.start(0);
        String baseUrl = "http://localhost:" + server.getAddress().getPort();
        try {
            bridge.webservicePostMethodForTag("poll", baseUrl, "api/poll", "{\"id\": 7, \"option_values\": [\"a\", \"b\"]}");
            bridge.webservicePostMethodForTag("plain", baseUrl, "api/plain", "not json");
            // Drains the responses posted to the main thread before the server stops.
            shadowOf(getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so this request fails, yet it still yields an event that
        // holds only its type.
        bridge.webservicePostMethodForTag("down", baseUrl, "api/poll", "{}");
        shadowOf(getMainLooper()).idle();
        assertEquals(3, events.size());
        assertEquals("onReceivedAPIResponse", events.get(0)[0]);
        Map<?, ?> answer = (Map<?, ?>) events.get(0)[1];
        assertEquals("poll", answer.get("type"));
        Map<?, ?> data = (Map<?, ?>) answer.get("data");
        // The JSON number must arrive as an Integer to equal the boxed 7.
        assertEquals(7, data.get("id"));
        assertEquals(List.of("a", "b"), data.get("option_values"));
        // The stored array is a WritableNativeArray, an ArrayList, so List.equals compares it
        // element by element with List.of; the echoed option_values is expected back under options
        // too.
        assertEquals(List.of("a", "b"), data.get("options"));

        Map<?, ?> plain = (Map<?, ?>) events.get(1)[1];
        assertEquals("plain", plain.get("type"));
        // The echoed body is not JSON, so the event carries a type and no data.
        assertFalse(plain.containsKey("data"));
        assertEquals(Map.of("type", "down"), events.get(2)[1]);
    }

    @Test
    public void addressBookSyncSendsTheContactsToSync() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        HostExample.addContact(resolver, "Ann", "111");
        HostExample.addContact(resolver, "Bobby", "+222");
        HostExample.addContact(resolver, "Carl", "333");
        HostExample.addContact(resolver, "Dan", "444", "555");
        HostExample.addContact(resolver, "Me", "999");
        HostExample.addContact(resolver, "Eve");
        // Server entries: Group with no msisdn, Ann with 111 and Bob with 222; Ann, whose number
        // and name both match, is not expected in the result.
        String server = "[{\"name\":\"Group\",\"jid\":\"g@hive\"},{\"msisdn\":\"111\",\"name\":\"Ann\",\"jid\":\"ann@hive\",\"imageString\":\"ann.png\"},"
                + "{\"msisdn\":\"222\",\"name\":\"Bob\",\"jid\":\"bob@hive\",\"imageString\":\"bob.png\"}]";

        // 999 is the user's own number, and the Me contact carrying it is expected to be left out,
        // as is Eve, who has no number.
        bridge.sendAddressBookDataToNative(server, "999");
        shadowOf(getMainLooper()).idle();

        assertEquals("onReceivedContactResponse", events.get(0)[0]);
        JSONArray synced = new JSONArray((String) events.get(0)[1]);
        // Three entries are expected, in seeding order: Bobby, Carl and Dan.
        assertEquals(3, synced.length());
        JSONObject bobby = synced.getJSONObject(0);
        // Bobby's +222 matches the server's 222 while the names differ, so he is sent with status
        // 1 and the server's msisdn, jid and image.
        assertEquals("Bobby 222 1 bob@hive bob.png", bobby.getString("name") + " " + bobby.getString("msisdn") + " "
                + bobby.getInt("status") + " " + bobby.getString("jid") + " " + bobby.getString("imageString"));
        JSONObject carl = synced.getJSONObject(1);
        // Carl has no server match, so his status is 2 and his jid is empty, hence the trailing
        // space.
        assertEquals("Carl 333 2 ", carl.getString("name") + " " + carl.getString("msisdn") + " "
                + carl.getInt("status") + " " + carl.getString("jid"));
        assertFalse(carl.has("msisdnArr"));
        JSONObject dan = synced.getJSONObject(2);
        // Dan's two numbers go into msisdnArr, and his msisdn is not checked.
        assertEquals("Dan 2 [\"444\",\"555\"]", dan.getString("name") + " " + dan.getInt("status") + " "
                + dan.getJSONArray("msisdnArr"));
    }
}
