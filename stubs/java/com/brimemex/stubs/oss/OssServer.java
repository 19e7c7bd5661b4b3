/*
 * Serves every path with one handler: the first segment is taken as the bucket and the rest as the
 * key, a path that leaves DIR or has no key gets 400, PUT writes the body and GET reads it back,
 * reprocessing it as an image when x-oss-process asks.
 */
package com.brimemex.stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stand-in for the Aliyun OSS service, which can't be had here: a loopback server for the OSS
 * Android SDK's path-style requests. PUT /BUCKET/KEY stores the body under DIR/BUCKET/KEY, GET
 * serves it (404 with OSS's XML error NoSuchKey when missing) and applies an x-oss-process of
 * image/resize,p_N, quality,Q_N and format,jpg with javax.imageio.
 *
 * Run: java stubs/java/com/brimemex/stubs/oss/OssServer.java PORT DIR
 */
public final class OssServer {
    private final HttpServer server;
    private final File dir;

    public OssServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path.substring(1));
            // No Authorization header is checked, unlike OSS, which rejects unsigned requests to a
            // private bucket.
            boolean inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)
                    && path.indexOf('/', 1) > 0;
            exchange.getResponseHeaders().set("Date", httpDate(new Date()));
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            if (!inside) {
                error(exchange, 400, "InvalidObjectName", "The object name is not valid.");
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                // The ETag is a name-based UUID of the body, unlike OSS, where a simple PUT's ETag
                // is the MD5 hex of the body.
                exchange.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                if (!file.isFile()) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String process = query(exchange, "x-oss-process");
                if (process != null && process.startsWith("image/")) {
                    body = process(body, process);
                    if (body == null) {
                        error(exchange, 400, "BadRequest", "The image can't be processed.");
                        return;
                    }
                }
                // The Content-Type is always octet-stream here, unlike OSS, which returns the
                // Content-Type given at upload.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.getResponseHeaders().set("Last-Modified", httpDate(new Date(file.lastModified())));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // HEAD and DELETE also land here with 405, while OSS supports both.
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
            }
        } finally {
            exchange.close();
        }
    }

    /** Applies "image/op,arg/op,arg..." (resize,p_N; quality,Q_N; format,jpg); null when the data is no image. */
    private static byte[] process(byte[] data, String process) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) return null;
        int width = image.getWidth(), height = image.getHeight();
        float quality = 0.9f;
        String format = null;
        for (String op : process.substring("image/".length()).split("/")) {
            String[] parts = op.split(",");
            for (int i = 1; i < parts.length; i++) {
                // Only p_ is honoured, so resize by w_ or h_ leaves the size unchanged, unlike
                // OSS, which scales to that width or height; other operations such as crop or
                // rotate are ignored.
                if (parts[0].equals("resize") && parts[i].startsWith("p_")) {
                    int percent = Integer.parseInt(parts[i].substring(2));
                    width = Math.max(1, width * percent / 100);
                    height = Math.max(1, height * percent / 100);
                } else if (parts[0].equals("quality") && parts[i].startsWith("Q_")) {
                    quality = Integer.parseInt(parts[i].substring(2)) / 100f;
                } else if (parts[0].equals("format")) {
                    format = parts[i];
                }
            }
        }
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (format == null || format.equals("jpg") || format.equals("jpeg")) {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(bytes)) {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(out, null, null), param);
            }
            writer.dispose();
        } else if (!ImageIO.write(out, format, bytes)) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = exchange.getResponseHeaders().getFirst("x-oss-request-id");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + exchange.getLocalAddress().getHostString()
                + "</HostId></Error>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getPort() + ", objects under " + args[1]);
    }
}
