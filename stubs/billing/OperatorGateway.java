/*
 * Stand-in for the mobile operator's SMS and billing gateway (TPInt.aspx), which can't be had here.
 * It listens on port 80 of this machine; stubs/hosts points billing.example at it. Each SMS that
 * ONETIMEPINCODESTEP asks for is kept for the tests to read, and ONETIMEBILLING finds a balance only
 * on a number that a test has set as paid.
 */
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OperatorGateway implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> smsSent = new ConcurrentHashMap<>();
    private final Set<String> paidNumbers = ConcurrentHashMap.newKeySet();

    private OperatorGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/TPInt.aspx", this::answer);
        server.start();
    }

    public static OperatorGateway start() throws IOException {
        return new OperatorGateway();
    }

    /** The text of the last SMS sent to this number, or null. */
    public String smsTo(String mobileNumber) {
        return smsSent.get(mobileNumber);
    }

    public void setPaid(String mobileNumber) {
        paidNumbers.add(mobileNumber);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String mobileNumber = query.getOrDefault("mobilenumber", "");
        String method = query.getOrDefault("method", "");
        int status = 200;
        String body;
        if (method.equals("ONETIMEPINCODESTEP")) {
            smsSent.put(mobileNumber, query.getOrDefault("pincode", ""));
            body = "MESSAGE_SENT";
        } else if (method.equals("ONETIMEBILLING")) {
            body = paidNumbers.contains(mobileNumber) ? "BALANCE_DETECTED" : "INSUFFICIENT_BALANCE";
        } else {
            status = 400;
            body = "UNKNOWN_METHOD";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
