package com.telbetia.hihive.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {
    static final String IV = "0123456789abcdef";
    static final String KEY = "fedcba9876543210";

    /** A Promise that keeps what it is given. */
    static class KeptPromise implements Promise {
        Object value;
        String error;

        public void resolve(Object value) {
            this.value = value;
        }

        public void reject(String message) {
            error = message == null ? "rejected" : message;
        }
    }

    ReactApplicationContext context;
    ReactBridge bridge;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        bridge = (ReactBridge) new ReactBridgePackage().createNativeModules(context).get(0);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("hi-hive", Context.MODE_PRIVATE);
    }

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
        assertEquals("ReactBridge", modules.get(0).getName());
        assertTrue(new ReactBridgePackage().createViewManagers(context).isEmpty());
    }

    @Test
    public void aesRoundTrip() {
        KeptPromise enc = call(p -> bridge.AESEncrypt_v2(IV, KEY, "hello hive", p));
        assertEquals("JzbBKE1VaE0JnVY0ndfxWA==", enc.value);
        assertEquals("hello hive", call(p -> bridge.AESDecrypt_v2(IV, KEY, (String) enc.value, p)).value);

        KeptPromise wrongKey = call(p -> bridge.AESDecrypt_v2(IV, "0000000000000000", (String) enc.value, p));
        assertNull(wrongKey.value);
        assertNotNull(wrongKey.error);
    }

    @Test
    public void pbeRoundTripIsSynchronousAndEmptyPasswordGivesEmpty() throws Exception {
        String salt = "1,2,3,4,5,6,7,8";
        KeptPromise enc = call(p -> bridge.encryptPBEWithMD5AndDES_v2(salt, "hello hive", "secret", p));
        assertNotEquals("hello hive", enc.value);
        assertEquals("hello hive", bridge.decryptPBEWithMD5AndDES_v2(salt, (String) enc.value, "secret"));
        assertEquals("", call(p -> bridge.encryptPBEWithMD5AndDES_v2(salt, "hello hive", "", p)).value);
        assertTrue(ReactBridge.class.getMethod("decryptPBEWithMD5AndDES_v2", String.class, String.class, String.class)
                .getAnnotation(ReactMethod.class).isBlockingSynchronousMethod());
    }

    @Test
    public void lastTappedNotificationAndBackgroundColourAreKept() {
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
        assertEquals(2, call(bridge::getNotificationBadgeCount).value);
        bridge.clearNotificationBadgeCount();
        assertEquals(0, call(bridge::getNotificationBadgeCount).value);
    }

    @Test
    public void notificationListAppendsJsonAndLeavesOutTheRest() throws Exception {
        bridge.storePushNotificationListWithResolver("{\"id\": 1}");
        bridge.storePushNotificationListWithResolver("not json");
        bridge.storePushNotificationListWithResolver("{\"id\": 2}");
        JSONArray list = new JSONArray((String) call(bridge::retrievePushNotificationListWithResolver).value);
        assertEquals(2, list.length());
        assertEquals(2, list.getJSONObject(1).getInt("id"));

        bridge.clearPushNotificationList();
        assertEquals("[]", call(bridge::retrievePushNotificationListWithResolver).value);
    }

    @Test
    public void urlSchemeStartsAViewActivityOrRejects() {
        KeptPromise opened = call(p -> bridge.executeUrlScheme("hihive://chat/42", p));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hihive://chat/42", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(opened.error);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNotNull(call(p -> bridge.executeUrlScheme("hihive://chat/42", p)).error);
    }
}
