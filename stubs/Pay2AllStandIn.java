/*
 * Stand-in for the pay2all web API (https://www.pay2all.in/web-api/check-bill and /paynow), which
 * cannot be reached from here. start() runs a small HTTP server on loopback and installs a URL
 * stream handler that sends the https requests for www.pay2all.in to it, so the app's URLs stay as
 * written and nothing leaves the machine. check-bill looks the bill up in billbook.csv; paynow pays
 * it (or a recharge) and marks the bill paid. While paymentsDown is set, paynow answers 503, as
 * when pay2all cannot take payments.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Pay2AllStandIn {
    private static final String HOST = "www.pay2all.in";
    /** provider_id/number to {name, amount}. */
    private static final Map<String, String[]> bills = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static int payments;
    private static HttpServer server;
    public static volatile boolean paymentsDown;

    /** Starts the stand-in once; each call makes every bill due again and takes payments. */
    public static synchronized void start() throws IOException {
        paymentsDown = false;
        paid.clear();
        if (server != null) {
            return;
        }
        try (BufferedReader book = new BufferedReader(new InputStreamReader(
                Pay2AllStandIn.class.getResourceAsStream("/billbook.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = book.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] f = line.split(",");
                    bills.put(f[0] + "/" + f[1], new String[]{f[2], f[3]});
                }
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/web-api/check-bill", exchange -> answer(exchange, checkBill(params(exchange))));
        server.createContext("/web-api/paynow", exchange -> {
            if (paymentsDown) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            } else {
                answer(exchange, payNow(params(exchange)));
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        URLStreamHandler toServer = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Any other https host fails here with an IOException, whereas the JDK's own
                // handler would connect to it.
                if (!HOST.equals(url.getHost())) {
                    throw new IOException("nothing leaves this machine: " + url);
                }
                return new URL("http", loopback.getHostAddress(), port, url.getFile()).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? toServer : null);
    }

    private static synchronized String checkBill(Map<String, String> p) {
        String key = p.get("provider_id") + "/" + p.get("number");
        String[] bill = bills.get(key);
        if (bill == null) {
            return json("status", "2", "message", "Invalid consumer number");
        }
        if (paid.contains(key)) {
            return json("status", "2", "message", "No bill due");
        }
        return json("status", "1", "message", "Bill fetched", "number", p.get("number"), "amount", bill[1], "name", bill[0]);
    }

    private static synchronized String payNow(Map<String, String> p) {
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (p.getOrDefault("api_token", "").isEmpty() || amount <= 0) {
            return json("status", "2", "message", "Invalid token or amount", "payid", "", "operator_ref", "");
        }
        paid.add(p.get("provider_id") + "/" + p.get("number"));
        payments++;
        return json("status", "1", "message", "Transaction Successful", "payid", String.valueOf(880000 + payments),
                "operator_ref", "OPR" + (550000 + payments));
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"").append(keysAndValues[i + 1]).append('"');
        }
        return json.append('}').toString();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
