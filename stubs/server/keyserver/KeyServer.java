/*
 * Stand-in for the maker's key server, which can't be had: a small HTTP server on 127.0.0.1 for the
 * tests and the example. It holds only what its starter gives it (share keys, meta keys, the field
 * rules, the API layer's AES key and IV, a folder of files) and answers the library's two key
 * server calls and GET /files/NAME.
 */
package keyserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyServer {

    /** A meta key as the server keeps it. */
    public static class MetaKey {
        final long id;
        final int businessType;
        final byte[] key;

        public MetaKey(long id, int businessType, byte[] key) {
            this.id = id;
            this.businessType = businessType;
            this.key = key;
        }
    }

    private final Gson gson = new Gson();
    private final List<String> shareKeys;
    private final List<MetaKey> metaKeys;
    private final String rulesJson;
    private final byte[] apiKey;
    private final byte[] apiIv;
    private final File filesDir;
    private HttpServer server;

    /**
     * @param aak URL-safe Base64 of the API layer's 16-byte AES key, as the host gives it
     * @param aai the 16-character IV, as the host gives it
     */
    public KeyServer(List<String> shareKeys, List<MetaKey> metaKeys, String rulesJson,
                     String aak, String aai, File filesDir) {
        this.shareKeys = shareKeys;
        this.metaKeys = metaKeys;
        this.rulesJson = rulesJson;
        this.apiKey = Base64.getUrlDecoder().decode(aak);
        this.apiIv = aai.getBytes(StandardCharsets.UTF_8);
        this.filesDir = filesDir;
    }

    /** Starts on 127.0.0.1 at a free port and gives that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v5/account/key/info/query", exchange -> answer(exchange, this::keyInfo));
        server.createContext("/api/v5/account/meta/info/query", exchange -> answer(exchange, request -> ok(rulesResult())));
        server.createContext("/files/", this::file);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Api {
        String call(JsonObject request) throws Exception;
    }

    private JsonObject rulesResult() {
        JsonObject result = new JsonObject();
        result.addProperty("apiEncFieldInfo", rulesJson);
        return result;
    }

    private String keyInfo(JsonObject request) throws GeneralSecurityException {
        String hashed = request.has("hashedShareKey") ? request.get("hashedShareKey").getAsString() : "";
        for (String shareKey : shareKeys) {
            byte[] shareKeyBytes = Base64.getDecoder().decode(shareKey);
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(shareKeyBytes));
            if (!hash.equals(hashed)) {
                continue;
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(shareKeyBytes, "AES"));
            List<Map<String, Object>> encMetaKeys = new ArrayList<>();
            for (MetaKey metaKey : metaKeys) {
                Map<String, Object> encMetaKey = new HashMap<>();
                encMetaKey.put("encMetaKey", Base64.getEncoder().encodeToString(cipher.doFinal(metaKey.key)));
                encMetaKey.put("metaKeyId", metaKey.id);
                encMetaKey.put("businessType", metaKey.businessType);
                encMetaKeys.add(encMetaKey);
            }
            JsonObject result = new JsonObject();
            result.add("encMetaKeys", gson.toJsonTree(encMetaKeys));
            return ok(result);
        }
        JsonObject error = new JsonObject();
        error.addProperty("errCode", 1001);
        error.addProperty("errMsg", "unknown share key");
        return error.toString();
    }

    private String ok(JsonObject result) {
        JsonObject response = new JsonObject();
        response.addProperty("errCode", 0);
        response.add("result", result);
        return response.toString();
    }

    /**
     * Undoes what CryptMessageUtils.buildCryptMessage did to the request, and does to the answer
     * what CryptMessageUtils.parseRequest undoes.
     */
    private void answer(HttpExchange exchange, Api api) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            JsonElement payload = message.get("payload");
            if (payload == null) {
                // ijmdisable: the bare request, answered bare
                send(exchange, 200, api.call(message));
                return;
            }
            JsonObject reply = new JsonObject();
            if (message.has("signature")) {
                String encrypted = payload.getAsString();
                if (!sign(encrypted).equals(message.get("signature").getAsString())) {
                    send(exchange, 403, "{\"status\":403,\"error\":\"Forbidden\",\"message\":\"bad signature\"}");
                    return;
                }
                String json = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
                JsonObject request = JsonParser.parseString(json).getAsJsonObject();
                String prot = request.has("prot") ? request.get("prot").getAsString() : "";
                String answer = api.call(request);
                if ("ACM21".compareTo(prot) <= 0) {
                    answer = gzip(answer);
                }
                String encryptedAnswer = Base64.getUrlEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, answer.getBytes(StandardCharsets.UTF_8)));
                reply.addProperty("payload", encryptedAnswer);
                reply.addProperty("prot", prot);
                reply.addProperty("signature", sign(encryptedAnswer));
            } else {
                String answer = api.call(JsonParser.parseString(payload.getAsString()).getAsJsonObject());
                reply.addProperty("payload", answer);
                reply.addProperty("prot", "");
                reply.addProperty("signature", sign(answer));
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            send(exchange, 400, "{\"status\":400,\"error\":\"Bad Request\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(apiKey, "AES"), new IvParameterSpec(apiIv));
        return cipher.doFinal(data);
    }

    private static String sign(String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Gzip as GZipUtils.compress does: the bytes of the text, gzip'd, read back as ISO-8859-1. */
    private static String gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
