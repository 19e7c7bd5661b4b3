/*
 * Runs two loopback handlers: /init checks only that the form field data holds non-empty appId and
 * sign strings, and /upload splits the multipart body on its boundary into named parts, writing
 * the file part's bytes and a JSON of header and data beside it.
 */
package com.brimemex.stubs.crash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the crash SDK's crash server, which can't be had: the two requests of NetCoreAPI on
 * loopback. POST /init (form fields header, data) answers status true when data carries an appId
 * and a sign; POST /upload (multipart header, data, file) stores the file as DIR/NAME and its
 * header and data as DIR/NAME.json, then answers code 0.
 *
 * Run: java stubs/java/com/brimemex/stubs/crash/CrashServer.java PORT DIR
 */
public final class CrashServer {
    private static final Pattern APP_ID = Pattern.compile("\"appId\"\\s*:\\s*\"[^\"]+\"");
    private static final Pattern SIGN = Pattern.compile("\"sign\"\\s*:\\s*\"[^\"]+\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Crash server on http://127.0.0.1:" + args[0] + ", storing in " + args[1]);
    }

    /** Starts on 127.0.0.1:port (0: a free one) and stores uploads under dir. */
    public static HttpServer start(int port, final File dir) throws IOException {
        dir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/init", exchange -> {
            String data = form(body(exchange)).getOrDefault("data", "");
            boolean status = APP_ID.matcher(data).find() && SIGN.matcher(data).find();
            answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":" + status + "}}");
        });
        server.createContext("/upload", exchange -> {
            Map<String, String> parts = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 keeps every byte as one char, so the file's bytes survive the split.
            String[] chunks = new String(body(exchange), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary));
            for (String chunk : chunks) {
                int end = chunk.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = chunk.substring(0, end);
                String content = chunk.substring(end + 4, chunk.length() - 2);
                parts.put(field(head, "name"), content);
                if (field(head, "filename") != null) parts.put("filename", new File(field(head, "filename")).getName());
            }
            String name = parts.get("filename");
            if (name == null || parts.get("file") == null) {
                answer(exchange, "{\"code\":1,\"msg\":\"no file\"}");
                return;
            }
            Files.write(new File(dir, name).toPath(), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            String json = "{\"header\":" + parts.get("header") + ",\"data\":" + parts.get("data") + "}";
            Files.write(new File(dir, name + ".json").toPath(), json.getBytes(StandardCharsets.ISO_8859_1));
            System.out.println("stored " + new File(dir, name));
            answer(exchange, "{\"code\":0,\"msg\":\"stored " + name + "\"}");
        });
        server.start();
        return server;
    }

    private static String field(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        return at < 0 ? null : head.substring(at + key.length() + 4, head.indexOf('"', at + key.length() + 4));
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
