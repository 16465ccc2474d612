package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's backend server and its statistics server, on loopback. It works from its
 * data file (apps with their secret, init config, ad positions, share texts, files to serve): it
 * checks each request's sign (md5 of the sorted key^value pairs followed by the app's secret),
 * keeps saved game data per app and uid, returns its time RC4-encrypted with the app's secret and
 * Base64-coded, and keeps every statistics record it receives (printed, and appended to a log file
 * when one is given).
 *
 * Paths: /light-game-api/{initial,service-time,date-persistence,share/info,ads/obtain}, the
 * statistics base /daily, and GET /files/... for the files of the data file (Range supported).
 *
 * Run: java standin.server.BackendServer [port] [data file] [statistics log]
 */
public class BackendServer {

    public static final String API = "/light-game-api";
    public static final String DAILY = "/daily";

    private final JsonObject data;
    private final HttpServer server;
    private final String statsLog;
    private final Map<String, String> savedData = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Gson gson = new Gson();

    public BackendServer(int port, String dataFile, String statsLog) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            this.data = gson.fromJson(reader, JsonObject.class);
        }
        this.statsLog = statsLog;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8300;
        BackendServer server = new BackendServer(port, args.length > 1 ? args[1] : "stubs/backend-data.json", args.length > 2 ? args[2] : null);
        System.out.println("backend stand-in on " + server.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The config of one app of the data file, to read or change while running.
     */
    public JsonObject app(String appId) {
        return data.getAsJsonObject("apps").getAsJsonObject(appId);
    }

    /**
     * Every request received, its path under "path" (statistics records: path /daily).
     */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public List<Map<String, String>> records() {
        List<Map<String, String>> records = new ArrayList<>();
        for (Map<String, String> request : requests()) {
            if (DAILY.equals(request.get("path"))) {
                records.add(request);
            }
        }
        return records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> params = gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            params = params == null ? new HashMap<String, String>() : params;
            synchronized (this) {
                Map<String, String> request = new TreeMap<>(params);
                request.put("path", path);
                requests.add(request);
            }
            reply(exchange, 200, answer(path, params));
        } catch (RuntimeException e) {
            reply(exchange, 400, result(0, "bad request: " + e.getMessage(), null));
        }
    }

    private JsonObject answer(String path, Map<String, String> params) throws IOException {
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(String.valueOf(params.get("app_id")));
        if (app == null) {
            return result(0, "应用不存在", null);
        }
        String secret = app.get("secret").getAsString();
        if (!sign(params, secret).equals(params.get("sign"))) {
            return result(0, "签名错误", null);
        }
        String uid = params.get("uid");
        switch (path) {
            case DAILY:
                return record(params);
            case API + "/initial": {
                JsonObject init = app.getAsJsonObject("init").deepCopy();
                init.addProperty("time", String.valueOf(now()));
                JsonObject update = init.getAsJsonObject("update");
                if (update != null && update.has("link") && update.get("link").getAsString().startsWith("/")) {
                    update.addProperty("link", baseUrl() + update.get("link").getAsString());
                }
                return result(1, "初始化成功", init);
            }
            case API + "/service-time": {
                JsonObject time = new JsonObject();
                time.addProperty("service_time", Base64.getEncoder().encodeToString(rc4(secret, String.valueOf(now()))));
                return result(1, "获取成功", time);
            }
            case API + "/date-persistence":
                synchronized (savedData) {
                    String key = params.get("app_id") + "/" + uid;
                    if (params.containsKey("data")) {
                        savedData.put(key, params.get("data"));
                        return result(1, "保存成功", null);
                    }
                    String saved = savedData.get(key);
                    return result(1, saved == null ? "没有保存的数据" : "获取成功", gson.toJsonTree(saved == null ? "" : saved));
                }
            case API + "/share/info": {
                JsonElement share = app.getAsJsonObject("share").get(String.valueOf(params.get("type")));
                return share == null ? result(0, "没有该分享类型", null) : result(1, "获取成功", share);
            }
            case API + "/ads/obtain": {
                JsonElement ad = app.getAsJsonObject("ads").get(String.valueOf(params.get("adpos_id")));
                return ad == null ? result(0, "广告位不存在", null) : result(1, "获取成功", ad);
            }
            default:
                return result(0, "接口不存在", null);
        }
    }

    private synchronized JsonObject record(Map<String, String> params) throws IOException {
        Map<String, String> record = new TreeMap<>(params);
        record.remove("sign");
        String line = gson.toJson(record);
        System.out.println("[statistics] " + line);
        if (statsLog != null) {
            try (OutputStream out = new FileOutputStream(statsLog, true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return result(1, "ok", null);
    }

    /**
     * A file of the data file: its given size of bytes, from the requested Range on.
     */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        JsonElement size = data.getAsJsonObject("files").get(path);
        if (size == null) {
            reply(exchange, 404, result(0, "not found", null));
            return;
        }
        long length = size.getAsLong();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read; an end such as bytes=100-199 is ignored and the
            // reply still runs to the last byte, where HTTP would stop at byte 199.
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range == null ? 200 : 206, length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] buffer = new byte[8192];
            for (long at = from; at < length; ) {
                int n = (int) Math.min(buffer.length, length - at);
                for (int i = 0; i < n; i++) {
                    // Content is generated, not read from any file: each byte depends only on its
                    // offset, so a resumed Range request continues the same bytes.
                    buffer[i] = (byte) ((at + i) * 31);
                }
                out.write(buffer, 0, n);
                at += n;
            }
        } catch (IOException e) {
            // the client stopped reading (a paused download)
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('^').append(entry.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.append(secret).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] rc4(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        for (int n; (n = in.read(bytes)) > 0; ) {
            buffer.write(bytes, 0, n);
        }
        return buffer.toByteArray();
    }
}
