package com.telbetia.hihive.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        bridge = new ReactBridge(context);
    }

    @Test
    public void aesRoundTrip() {
        KeptPromise enc = new KeptPromise();
        bridge.AESEncrypt_v2(IV, KEY, "hello hive", enc);
        assertNotEquals("hello hive", enc.value);

        KeptPromise dec = new KeptPromise();
        bridge.AESDecrypt_v2(IV, KEY, (String) enc.value, dec);
        assertEquals("hello hive", dec.value);

        KeptPromise wrong = new KeptPromise();
        bridge.AESDecrypt_v2(IV, "0000000000000000", (String) enc.value, wrong);
        assertNotNull(wrong.error);
    }
}
