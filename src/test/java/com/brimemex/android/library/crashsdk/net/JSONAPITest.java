/*
 * Recomputes the request signature independently and compares it with what JSONAPI puts into the
 * init and upload payloads. The header built by JSONAPI is serialized with Moshi to get the same
 * field values the signer sees. The upload payload is also checked for its reformatted crash time
 * and for the extra info reported beforehand.
 */
package com.brimemex.android.library.crashsdk.net;

import static org.junit.Assert.*;

import android.content.Context;

import com.brimemex.android.library.crashsdk.net.json.DeviceInfoJSON;
import com.brimemex.android.library.crashsdk.net.json.HeaderJSON;
import com.brimemex.android.library.crashsdk.open.UserStrategy;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.squareup.moshi.Moshi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class JSONAPITest {

    /** MD5 of: the values of data but sign, and of "headerInfo" (header values, deviceInfo's too), in key order, then the app key. */
    private static String expectedSign(JSONObject header, JSONObject data) throws Exception {
        TreeMap<String, String> values = new TreeMap<>();
        JSONObject device = header.getJSONObject("deviceInfo");
        for (Field field : DeviceInfoJSON.class.getDeclaredFields())
            values.put(field.getName(), device.optString(field.getName(), "null"));
        for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("deviceInfo")) values.put(key, header.getString(key));
        }
        // TreeMap iterates in key order, so the header values are joined sorted by their names.
        String headerInfo = String.join("", values.values());
        values.clear();
        // The joined header string then sorts among the data keys under the name headerInfo. For
        // example, data a=1 and b=2 with header H join as "12H" before the key is appended.
        values.put("headerInfo", headerInfo);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign")) values.put(key, data.getString(key));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((String.join("", values.values()) + "secret").getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x restores leading zeros
        // to give 32 hex digits.
        return String.format("%032x", new BigInteger(1, md5));
    }

    @Test
    public void initAndUploadDataAreSignedOverTheirValuesAndTheAppKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CrashCore.sContext = app;
        CrashCore.sUserStrategy = new UserStrategy("7", "secret", "cn", "sub");
        CrashCore.INSTANCE.reportExtraInfo("level=3");
        HeaderJSON header = JSONAPI.generateHeadJSON(app);
        JSONObject head = new JSONObject(new Moshi.Builder().build().adapter(HeaderJSON.class).toJson(header));

        JSONObject init = new JSONObject(JSONAPI.generatePostInitJSON2String(JSONAPI.generatePostInitJSON(header)));
        assertEquals(expectedSign(head, init), init.getString("sign"));

        JSONObject upload = new JSONObject(JSONAPI.generatePostUploadJSON2String(JSONAPI.generatePostUploadJSON(header, 3, "20260102030405")));
        // The 14-digit compact time comes back as yyyy-MM-dd HH:mm:ss.
        assertEquals("2026-01-02 03:04:05", upload.getString("crashTime"));
        assertEquals("level=3", upload.getString("extraInfo"));
        assertEquals(expectedSign(head, upload), upload.getString("sign"));
    }
}
