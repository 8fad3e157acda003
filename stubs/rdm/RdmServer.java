/*
 * Stand-in for the RDM (remote device management) server, which commands other machines and holds
 * the licence check, and so is not rebuilt here. A small HTTPS server on this machine, JDK only:
 * - POST api/timestamp answers the time of this machine's clock, GMT, as yyyyMMddHHmm;
 * - POST api/check_addon_available_domain (the licence check) always refuses: IsAvailable false;
 * - POST a/{domain}/api/device_management records the registration (one JSON line in the record
 *   file) and answers code "0".
 * Run: java stubs/rdm/RdmServer.java PORT KEYSTORE RECORD_FILE  (the key store's password: changeit)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RdmServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern DEVICE_PATH = Pattern.compile("/a/([^/]*)/api/device_management");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path record = Path.of(args[2]);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try {
                handle(exchange, record);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("RDM stand-in listening on https://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange, Path record) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Matcher device = DEVICE_PATH.matcher(path);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"code\":\"405\"}");
        } else if (path.equals("/api/timestamp")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            answer(exchange, 200, "{\"code\":\"0\",\"timestamp\":\"" + format.format(new Date()) + "\"}");
        } else if (path.equals("/api/check_addon_available_domain")) {
            answer(exchange, 200, "{\"Code\":\"0\",\"Message\":\"not available\",\"IsAvailable\":false}");
        } else if (device.matches()) {
            Map<String, String> registration = new LinkedHashMap<>();
            registration.put("domain", URLDecoder.decode(device.group(1), StandardCharsets.UTF_8));
            registration.putAll(form);
            String line = json(registration);
            synchronized (RdmServer.class) {
                Files.writeString(record, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.println("RDM stand-in registered " + line);
            answer(exchange, 200, "{\"code\":\"0\",\"error_code\":\"\"}");
        } else {
            answer(exchange, 404, "{\"code\":\"404\"}");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(Map<String, String> fields) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
