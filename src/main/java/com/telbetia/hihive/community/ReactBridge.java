/*
 * Exposes native helpers to JavaScript as a React Native module. Network posts and address-book
 * sync are handed to HttpPostTask and ContactSyncTask on the shared AsyncTask pool, and their
 * answers arrive later as device events. Encryption calls delegate to CryptoUtils and answer
 * through promises, except PBE decryption, which is a blocking synchronous call. The remaining
 * methods keep notification state and a background colour in one private SharedPreferences file,
 * or open a URL with ACTION_VIEW.
 */
package com.telbetia.hihive.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.telbetia.hihive.community.beans.RequestPackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ReactBridge extends ReactContextBaseJavaModule {

    private final ReactApplicationContext mReactApplicationContext;

    public static final String UTF_8 = "UTF-8";
    public static final String DESede = "DESede";
    public static final String doubleQuote_Symbol = "\"";
    public static final String doubleQuote_Unicode = "\u201c";

    /**
     * Every persisted value lives in this one preferences file. The SP_ keys below name its
     * entries.
     */
    public static final String SP_NAME = "hi-hive";
    public static final String SP_NOTIFICATION_COUNT = "NotificationCount";
    public static final String SP_NOTIFICATION_LIST = "NotificationList";
    public static final String SP_NOTIFICATION_TAPPED = "NotificationTapped";
    public static final String SP_BACKGROUND_COLOR = "BackgroundColor";

    public ReactBridge(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        mReactApplicationContext = reactContext;
    }

    /**
     * JavaScript looks this module up by the returned string, so changing it breaks every caller.
     */
    @Override
    public String getName() {
        // NOTE: React Native - return its class name
        return "ReactBridge";
    }

    /**
     * Returns nothing. The reply arrives as an onReceivedAPIResponse event whose type equals tag,
     * so callers must use distinct tags to tell concurrent replies apart. base_url and api_path
     * are joined with one slash, so a trailing slash on base_url gives a double slash.
     */
    @ReactMethod
    public void webservicePostMethodForTag(String tag, String base_url, String api_path, String request_body) {
        RequestPackage rp = new RequestPackage();
        rp.setTag(tag);
        rp.setUrl(base_url+"/"+api_path);
        rp.setJsonParams(request_body);
        HttpPostTask httpPostTask = new HttpPostTask(mReactApplicationContext);
        // THREAD_POOL_EXECUTOR lets several posts run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        httpPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp);
    }

    /**
     * The result arrives as an onReceivedContactResponse event. Without read-contacts permission
     * the query fails inside the task and an empty list is emitted.
     */
    @ReactMethod
    public void sendAddressBookDataToNative(String address_book_root_response, String own_msisdn) {
        ContactSyncTask contactSyncTask = new ContactSyncTask(mReactApplicationContext, own_msisdn);
        contactSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address_book_root_response);
    }

    /**
     * Resolves with Base64 ciphertext, or rejects with the exception message, for example when the
     * key is not 16, 24 or 32 bytes.
     */
    @ReactMethod
    public void AESEncrypt_v2(String iv, String key, String textToEnc, Promise promise) {
        try {
            String result = CryptoUtils.aesEncrypt(iv, key, textToEnc);
            promise.resolve(result);

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e.getMessage());
        }
    }

    /**
     * Expects Base64 ciphertext made with the same key and IV. A wrong key or damaged input
     * rejects with the exception message.
     */
    @ReactMethod
    public void AESDecrypt_v2(String iv, String key, String textToDec, Promise promise) {
        try {
            String result = CryptoUtils.aesDecrypt(iv, key, textToDec);
            promise.resolve(result);

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e.getMessage());
        }
    }

    /**
     * pbeEncrypt handles its own cipher errors and resolves with an empty string, so only salt
     * parsing errors reach this reject. text comes before password here but after it in
     * CryptoUtils.
     */
    @ReactMethod
    public void encryptPBEWithMD5AndDES_v2(String salt, String text, String password, Promise promise) {
        try {
            String result = CryptoUtils.pbeEncrypt(salt, password, text);
            promise.resolve(result);

        } catch (Exception e) {
            promise.reject(e.getMessage());
        }
    }

    /**
     * Runs synchronously on the JavaScript thread and returns the plaintext directly. Cipher
     * errors give an empty string, while a malformed salt throws into the bridge.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decryptPBEWithMD5AndDES_v2(String salt, String cipherText, String password) {
        return CryptoUtils.pbeDecrypt(salt, password, cipherText);
    }

    @ReactMethod
    public void setNotificationLastTappedID(String message_id) {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_NOTIFICATION_TAPPED, message_id);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    @ReactMethod
    public void getNotificationLastTappedID(Promise promise) {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String tapped_message_id = prefs.getString(SP_NOTIFICATION_TAPPED, "");

        promise.resolve(tapped_message_id);
    }

    @ReactMethod
    public void saveActivityBackgroundColor(String background_color) {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_BACKGROUND_COLOR, background_color);
        editor.commit();
    }

    /**
     * Read-increment-write on the stored count, which is then shown on the launcher badge. For
     * example, a stored 3 becomes 4 both in preferences and on the icon.
     */
    @ReactMethod
    public void applyNotificationBadgeCount() {
        SharedPreferences prefs = getReactApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int currentCount = prefs.getInt(SP_NOTIFICATION_COUNT, 0);
        currentCount++;

        ShortcutBadger.applyCount(getReactApplicationContext(), currentCount);
        editor.putInt(SP_NOTIFICATION_COUNT, currentCount);
        editor.commit();
    }

    @ReactMethod
    public void getNotificationBadgeCount(Promise promise) {
        SharedPreferences prefs = getReactApplicationContext().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        int currentCount = prefs.getInt(SP_NOTIFICATION_COUNT, 0);

        Log.d("get count", ""+currentCount);
        promise.resolve(currentCount);
    }

    /**
     * Resets the stored count to 0 first, so the next applyNotificationBadgeCount shows 1.
     */
    @ReactMethod
    public void clearNotificationBadgeCount() {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(SP_NOTIFICATION_COUNT, 0);
        editor.commit();

        ShortcutBadger.removeCount(getReactApplicationContext());
    }

    /**
     * Appends the parsed notification object to the stored JSON array, starting from [] when
     * nothing is stored. Invalid JSON in either string leaves the stored list unchanged. The list
     * grows until clearPushNotificationList runs.
     */
    @ReactMethod
    public void storePushNotificationListWithResolver(String notification_string) {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String notification_list_string = prefs.getString(SP_NOTIFICATION_LIST, "[]");
        try {
            JSONArray notification_array = new JSONArray(notification_list_string);
            JSONObject current_notification = new JSONObject(notification_string);
            notification_array.put(current_notification);

            editor.putString(SP_NOTIFICATION_LIST, notification_array.toString());
            editor.commit();

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Resolves with the raw JSON array string, or [] when nothing is stored, and leaves parsing to
     * JavaScript.
     */
    @ReactMethod
    public void retrievePushNotificationListWithResolver(Promise promise) {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        String notification_list_string = prefs.getString(SP_NOTIFICATION_LIST, "[]");

        Log.d("bridge noti list", ""+notification_list_string);
        promise.resolve(notification_list_string);
    }

    @ReactMethod
    public void clearPushNotificationList() {
        SharedPreferences prefs = mReactApplicationContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SP_NOTIFICATION_LIST, "[]");
        editor.commit();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because an application context is not an activity. If no
     * app handles the URL, startActivity throws and the promise is rejected.
     */
    @ReactMethod
    public void executeUrlScheme(String url, Promise promise) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(intent);
            promise.resolve(true);

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e.getMessage());
        }
    }
}
