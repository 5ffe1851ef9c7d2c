/*
 * STAND-IN for the pay gateway, which is a billing service that cannot be had here.
 * A small HTTP server (JDK HttpServer only) speaking the SDK's gateway protocol for one merchant:
 * requests carry `appid` and `msg` (AES/CBC/PKCS5Padding with the merchant key and vector, Base64
 * with "+/=" swapped to "-_~"), replies are encrypted the same way. Every order stays unpaid until
 * a test's own call to markPaid. Anything unknown or missing is answered 400.
 *
 * Run alone: java stubs/gateway/GatewayStub.java <port> <appId> <key> <vector>
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GatewayStub {

    /** Pay types: id, name, how it opens (scheme = app scheme, h5 = H5 page, browser, qr = QR image). */
    private static final String[][] PAY_TYPES = {
            {"1", "alipay", "scheme"},
            {"2", "wechat-h5", "h5"},
            {"3", "bank", "browser"},
            {"4", "scan", "qr"},
    };

    /** Callers' address prefixes and their cities. */
    private static final String[][] CITIES = {
            {"127.", "Shenzhen"},
            {"10.", "Guangzhou"},
    };

    private final HttpServer server;
    private final String appId;
    private final String key;
    private final String vector;
    /** The gateway addresses /servers answers; its own base address to start with. */
    public final List<String> servers = new CopyOnWriteArrayList<>();
    /** Lines received on /statistics. */
    public final List<String> statistics = new CopyOnWriteArrayList<>();
    /** token -> order number. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paid = new ConcurrentHashMap<>();

    public GatewayStub(int port, String appId, String key, String vector) throws IOException {
        this.appId = appId;
        this.key = key;
        this.vector = vector;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        servers.add(baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A test's own call: the order is paid from now on. */
    public void markPaid(String order) {
        paid.put(order, true);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String reply = null;
        try {
            if ("/statistics".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                for (String line : body.split("\n")) {
                    if (!line.isEmpty()) statistics.add(line);
                }
                send(exchange, 200, "ok");
                return;
            }
            if ("/city".equals(path)) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                for (String[] city : CITIES) {
                    if (address.startsWith(city[0])) reply = city[1];
                }
                send(exchange, null == reply ? 400 : 200, null == reply ? "unknown address" : reply);
                return;
            }
            if (!appId.equals(query.get("appid"))) {
                send(exchange, 400, "unknown appid");
                return;
            }
            if ("/servers".equals(path)) {
                StringBuilder array = new StringBuilder("[");
                for (String url : servers) {
                    array.append(array.length() > 1 ? "," : "").append('"').append(url).append('"');
                }
                reply = array.append(']').toString();
            } else {
                String msg = decrypt(query.get("msg"));
                reply = answer(path, msg);
            }
            if (null != reply) reply = encrypt(reply);
        } catch (Exception e) {
            reply = null;
        }
        if (null == reply) send(exchange, 400, "bad request");
        else send(exchange, 200, reply);
    }

    /** The answer to a request whose decrypted msg is a JSON object; null for a bad one. */
    private String answer(String path, String msg) {
        if ("/token".equals(path)) {
            String user = field(msg, "p1_usercode");
            String order = field(msg, "p2_order");
            String money = field(msg, "p3_money");
            if (null == user || null == order || null == money) return null;
            String token = UUID.randomUUID().toString().replace("-", "");
            orders.put(token, order);
            return "{\"token\":\"" + token + "\"}";
        }
        String order = orders.get(String.valueOf(field(msg, "token")));
        if (null == order) return null;
        if ("/paytypes".equals(path)) {
            StringBuilder array = new StringBuilder("[");
            for (String[] type : PAY_TYPES) {
                array.append(array.length() > 1 ? "," : "")
                        .append("{\"id\":").append(type[0]).append(",\"name\":\"").append(type[1]).append("\"}");
            }
            return array.append(']').toString();
        }
        if ("/paystatus".equals(path)) {
            return "{\"status\":\"" + (paid.containsKey(order) ? "1" : "0") + "\"}";
        }
        if ("/payparam".equals(path)) {
            String id = field(msg, "id");
            for (String[] type : PAY_TYPES) {
                if (type[0].equals(id)) return payParam(type[2], order);
            }
        }
        return null;
    }

    private String payParam(String opening, String order) {
        String page = baseUrl() + "/pay/" + order;
        String openUrl = "scheme".equals(opening) ? "alipays://platformapi/startapp?order=" + order : page;
        return "{\"aliImgId\":\"\",\"imgUrl\":\"" + ("qr".equals(opening) ? baseUrl() + "/qr/" + order : "")
                + "\",\"openUrl\":\"" + openUrl + "\",\"wxAppId\":\"\",\"payToken\":\"\",\"sdkFlag\":\""
                + ("h5".equals(opening) ? "1" : "0") + "\",\"payJson\":\"\",\"extraFlag\":\""
                + ("browser".equals(opening) ? "1" : "0") + "\"}";
    }

    /** A string or number field of a flat JSON object; null when missing. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) return null;
        return null != m.group(2) ? m.group(2) : m.group(3);
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int length = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, length), "AES"),
                new IvParameterSpec(Arrays.copyOf(vector.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }

    private String encrypt(String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data).replace('+', '-').replace('/', '_').replace('=', '~');
    }

    private String decrypt(String msg) throws Exception {
        byte[] data = Base64.getDecoder().decode(msg.replace('-', '+').replace('_', '/').replace('~', '='));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (null == rawQuery) return query;
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GatewayStub stub = new GatewayStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("gateway stand-in at " + stub.baseUrl());
    }
}
