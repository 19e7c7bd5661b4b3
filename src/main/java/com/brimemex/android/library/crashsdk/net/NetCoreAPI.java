/*
 * Singleton client for the crash server. initNet stores the base URL and must come before initApp
 * or reportCrash, which read it when called. Each of those starts a new thread that builds the
 * header JSON through JSONAPI and the body (a URL-encoded form for init, a hand-written multipart
 * body for upload). It then hands both to post, which sends with fixed-length streaming and turns
 * a non-2xx code into a failure. post parses the answer with Moshi into ResponseJSON and reports
 * through the NetCallback. An IOException on the way becomes onFailure with its text.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;

import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.net.json.HeaderJSON;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 与崩溃服务器通信: POST base/init (form fields header and data) and POST base/upload (multipart
 * header, data and file), each on its own thread. The JSON answer goes to onSuccess, a failed
 * request to onFailure.
 */
public enum NetCoreAPI {
    INSTANCE;

    /**
     * Used for both the connect and the read timeout, in milliseconds: 15 000.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** 服务器地址, given by the caller */
    public static final class Net {
        /**
         * Joined by plain string concatenation: a base B gives B/init and B/upload.
         */
        private final String mBaseUrl;

        public Net(String baseUrl) {
            mBaseUrl = baseUrl;
        }
    }

    private final Logger LOG = Logger.getLogger(NetCoreAPI.class);

    /**
     * Null until initNet; initApp and reportCrash read it on the calling thread, so calling them
     * first throws NullPointerException there, and no callback is made.
     */
    private Net mNet;

    public void initNet(Net net) {
        mNet = net;
    }

    /** 初始化: asks the server whether crash reporting is on for this app */
    public void initApp(final Context context, final NetCallback callback) {
        final String url = mNet.mBaseUrl + "/init";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HeaderJSON headerJSON = JSONAPI.generateHeadJSON(context);
                    String header = toJson(headerJSON);
                    String data = JSONAPI.generatePostInitJSON2String(JSONAPI.generatePostInitJSON(headerJSON));
                    // Both values are URL-encoded so that & or = inside the JSON cannot split the
                    // form fields.
                    byte[] body = ("header=" + URLEncoder.encode(header, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8"))
                            .getBytes(StandardCharsets.UTF_8);
                    post(url, "application/x-www-form-urlencoded; charset=UTF-8", body, callback);
                } catch (IOException e) {
                    // Only IOException is turned into onFailure; anything else thrown ends the
                    // thread without a callback.
                    callback.onFailure(e.toString());
                }
            }
        }, "CrashSDK-init").start();
    }

    /** 上传崩溃文件, named yyyyMMddHHmmss plus the type's suffix */
    public void reportCrash(final Context context, final int crashType, final File crashFile, final NetCallback callback) {
        final String url = mNet.mBaseUrl + "/upload";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HeaderJSON headerJSON = JSONAPI.generateHeadJSON(context);
                    String header = toJson(headerJSON);
                    String data = JSONAPI.generatePostUploadJSON2String(
                            JSONAPI.generatePostUploadJSON(headerJSON, crashType, crashFile.getName().substring(0, 14)));
                    // A random UUID string is used as the boundary, so it is unlikely to occur
                    // inside any part.
                    String boundary = UUID.randomUUID().toString();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole body is built in memory, file included, so its length is known for
                    // fixed-length streaming.
                    DataOutputStream out = new DataOutputStream(bytes);
                    writePart(out, boundary, "header", null, header.getBytes(StandardCharsets.UTF_8));
                    writePart(out, boundary, "data", null, data.getBytes(StandardCharsets.UTF_8));
                    writePart(out, boundary, "file", crashFile.getName(), readFile(crashFile));
                    // The closing delimiter is the boundary followed by "--", which ends the
                    // multipart body.
                    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    post(url, "multipart/form-data; boundary=" + boundary, bytes.toByteArray(), callback);
                } catch (IOException e) {
                    callback.onFailure(e.toString());
                }
            }
        }, "CrashSDK-upload").start();
    }

    /** The header sent is the one the data is signed over. */
    private static String toJson(HeaderJSON headerJSON) {
        // A new Moshi is built on each call; it writes HeaderJSON's private fields by name and
        // leaves out those that are null.
        return new Moshi.Builder().build().adapter(HeaderJSON.class).toJson(headerJSON);
    }

    private static void writePart(DataOutputStream out, String boundary, String name, String filename, byte[] content)
            throws IOException {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        // The part with a filename is sent as application/octet-stream; header and data are
        // labelled as UTF-8 JSON.
        if (filename != null) {
            head.append("; filename=\"").append(filename).append("\"\r\nContent-Type: application/octet-stream");
        } else {
            head.append("\r\nContent-Type: application/json; charset=UTF-8");
        }
        // The blank line after the part's headers separates them from its content.
        head.append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(content);
        // This CRLF ends the content, so the next boundary line starts on a fresh line.
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    /**
     * Reads 8192 bytes at a time until read returns -1, keeping all of it in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }

    private void post(String url, String contentType, byte[] body, NetCallback callback) throws IOException {
        LOG.info("POST " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sends a Content-Length of body.length and streams the body without
            // HttpURLConnection buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Integer division maps 200–299 to 2; for 404, 404 / 100 = 4, so onFailure("HTTP 404")
            // is called and the body is not read.
            if (code / 100 != 2) {
                callback.onFailure("HTTP " + code);
                return;
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new String(readAll(in), StandardCharsets.UTF_8);
            }
            ResponseJSON responseJSON;
            try {
                // JsonDataException means a value of the wrong type, such as code given as a
                // string; malformed JSON throws JsonEncodingException, an IOException, which
                // reaches onFailure through the thread's catch.
                responseJSON = new Moshi.Builder().build().adapter(ResponseJSON.class).fromJson(answer);
            } catch (JsonDataException e) {
                callback.onFailure(e.toString());
                return;
            }
            // fromJson returns null when the answer is the JSON literal null.
            if (responseJSON == null) {
                callback.onFailure("empty answer");
            } else {
                callback.onSuccess(responseJSON);
            }
        } finally {
            // Runs on every way out, including the early returns after onFailure.
            connection.disconnect();
        }
    }
}
