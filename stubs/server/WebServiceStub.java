// Stand-in for the app's web service (the ordering back end, which can't be had here): answers
// CheckVersion from its data file (stores.properties) and keeps the device tokens it is sent.
// Start: java stubs/server/WebServiceStub.java [port] [data file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class WebServiceStub {

    public final Properties data = new Properties();
    /** The device tokens received, each with the First_* items sent beside it. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    public final HttpServer server;

    public WebServiceStub(int port, String dataFile) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/AppClient/CheckVersion", exchange -> answer(exchange, checkVersion(exchange)));
        server.createContext("/api/Account/RegisterDeviceToken", exchange -> answer(exchange, registerDeviceToken(exchange)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    String checkVersion(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        if (!form.containsKey("AppCode") || !form.containsKey("AppVersion")) {
            return envelope("INVALID_REQUEST", "AppCode and AppVersion are required.", "null");
        }
        int version;
        try {
            version = Integer.parseInt(form.get("AppVersion"));
        } catch (NumberFormatException ex) {
            return envelope("INVALID_REQUEST", "AppVersion is not a number.", "null");
        }
        if (version < Integer.parseInt(data.getProperty("minVersion", "0"))) {
            return envelope("OK", "", "{\"status\":\"Update\",\"updateUrl\":" + quote(data.getProperty("updateUrl")) + "}");
        }
        String company = exchange.getRequestHeaders().getFirst("sysCompany");
        String store = data.getProperty("company." + company);
        if (store == null) {
            return envelope("BIZ", "The company " + company + " is not registered.", "null");
        }
        if (store.equals("none")) {
            return envelope("OK", "", "{\"status\":\"NoStore\"}");
        }
        String[] fields = store.split("\\|");
        return envelope("OK", "", "{\"status\":\"OK\",\"firstUrl\":" + quote(fields[0]) + ",\"fullScreen\":" + fields[1]
                + ",\"backgroundColor\":" + quote(fields[2]) + ",\"singleStoreCode\":" + quote(fields[3]) + "}");
    }

    String registerDeviceToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String token = form.get("DeviceToken");
        if (token == null || token.isEmpty()) {
            return envelope("INVALID_REQUEST", "DeviceToken is required.", "null");
        }
        Map<String, String> items = new TreeMap<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey().startsWith("First_")) {
                items.put(entry.getKey(), entry.getValue());
            }
        }
        synchronized (devices) {
            devices.put(token, items);
        }
        System.out.println("Device token " + token + " " + items);
        return envelope("OK", "", "{}");
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int pos = pair.indexOf('=');
            if (pos > 0) {
                form.put(URLDecoder.decode(pair.substring(0, pos), "UTF-8"), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String envelope(String status, String errorMessage, String result) {
        return "{\"isCommonObject\":true,\"status\":" + quote(status) + ",\"errorMessage\":" + quote(errorMessage)
                + ",\"result\":" + result + "}";
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new WebServiceStub(port, args.length > 1 ? args[1] : "stubs/server/stores.properties");
        System.out.println("Web service stand-in on http://127.0.0.1:" + port);
    }
}
