/*
 * Performs one JSON POST off the main thread and delivers the reply to JavaScript. doInBackground
 * sends the request package's JSON body to its URL and reads the whole reply into a ResponseObj
 * carrying the request's tag. If anything fails, the body is empty instead. onPostExecute parses
 * the body as a JSON object and converts it recursively into React Native bridge maps and arrays
 * using the two converter methods. It then emits onReceivedAPIResponse with the tag under type and
 * the converted object under data.
 */
package com.telbetia.hihive.community;

import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbetia.hihive.community.beans.RequestPackage;
import com.telbetia.hihive.community.beans.ResponseObj;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<RequestPackage, String, ResponseObj> {
    private final ReactApplicationContext reactContext;

    public HttpPostTask(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Walks the array by index and recurses into nested objects and arrays. Long values, other
     * number types and JSONObject.NULL fall through to their toString form, so a large id becomes
     * a string.
     */
    public WritableArray toWritableArray(JSONArray jsonArray) throws JSONException {
        final WritableArray writableArray = new WritableNativeArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            final Object elem = jsonArray.get(i);
            if (elem instanceof JSONObject) {
                writableArray.pushMap(toWritableMap((JSONObject) elem));
            } else if (elem instanceof JSONArray) {
                writableArray.pushArray(toWritableArray((JSONArray) elem));
            } else if (elem instanceof Boolean) {
                writableArray.pushBoolean((Boolean) elem);
            } else if (elem instanceof Integer) {
                writableArray.pushInt((Integer) elem);
            } else if (elem instanceof Double) {
                writableArray.pushDouble((Double) elem);
            } else if (elem instanceof String) {
                writableArray.pushString((String) elem);
            } else {
                writableArray.pushString(elem.toString());
            }
        }
        return writableArray;
    }

    /**
     * Converts one JSON object key by key, in the order jsonObject.keys() yields them. Nested
     * values recurse through both converters, and unmatched types become strings as in
     * toWritableArray.
     */
    public WritableMap toWritableMap(JSONObject jsonObject) throws JSONException {
        final WritableMap writableMap = new WritableNativeMap();
        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                writableMap.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, toWritableArray((JSONArray) value));

                // poll option values are also exposed under "options"
                if ("option_values".equals(key)) {
                    writableMap.putArray("options", toWritableArray((JSONArray) value));
                }
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else {
                writableMap.putString(key, value.toString());
            }
        }
        return writableMap;
    }

    @Override
    protected ResponseObj doInBackground(RequestPackage... params) {
        RequestPackage rp = params[0];
        String urlString = rp.getUrl();
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the connect and read phases give up after 30 seconds. The timeout surfaces as
            // an exception caught below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            // Without doOutput, getOutputStream throws and no body can be sent.
            conn.setDoOutput(true);

            //To send json
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = rp.getJsonParams().getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            // Makes the request complete before the body is read. For status 400 and above,
            // getInputStream throws, so error replies end up as the empty response.
            conn.getResponseCode();

            //To read json
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined with no separator. JSON tolerates this because
                    // whitespace between tokens is optional.
                    response.append(responseLine.trim());
                }
                return new ResponseObj(rp.getTag(), response.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a failure. The tag is kept so JavaScript can still tell which request
        // this was.
        return new ResponseObj(rp.getTag(), "");
    }

    @Override
    protected void onPostExecute(ResponseObj responseObj) {

        if (responseObj != null) {
            WritableMap params = Arguments.createMap();
            params.putString("type", responseObj.getTag());

            try {
                // An empty or non-object body throws here. The event is still emitted with type
                // but no data key, which is how JavaScript sees a failed call.
                JSONObject jsonResponse = new JSONObject(responseObj.getResponse());
                WritableMap data = toWritableMap(jsonResponse);
                params.putMap("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onReceivedAPIResponse", params);
        }
    }
}
