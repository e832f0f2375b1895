/*
 * Stand-in for the product's server, used by the installer's tests and by the README's example run.
 * It serves only the two requests that ChronicallRequestHandler makes, on 127.0.0.1, with the
 * JDK's com.sun.net.httpserver:
 *   POST /rest/login/chronicall  the form's password is decrypted with XimaSecurity and the key
 *                                generateAes256EncryptionKeyFromPassword(user, user) gives; 200 with
 *                                a session cookie when user and password are the ones given at
 *                                start, 401 otherwise.
 *   GET  /bootstrap?server-token 200 with the token on one line for a request carrying that
 *                                session cookie, 403 otherwise.
 * Run: java -cp "target/classes:target/lib/*" stubs/LoginServer.java PORT USER PASSWORD TOKEN
 * Port 0 takes a free port. The first line printed names the port it listens on.
 */

import com.lanveto.utilities.java.securitytools.XimaSecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer {

    private static final String SESSION_COOKIE = "SESSION";

    public static void main(String[] args) throws IOException {
        final String user = args[1];
        final String password = args[2];
        final String token = args[3];
        final Set<String> sessions = ConcurrentHashMap.newKeySet();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);

        server.createContext("/rest/login/chronicall", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String formUser = form.get("username");
            boolean accepted = false;
            if ("POST".equals(exchange.getRequestMethod()) && user.equals(formUser) && form.get("password") != null) {
                try {
                    String key = XimaSecurity.generateAes256EncryptionKeyFromPassword(formUser, formUser);
                    byte[] decrypted = XimaSecurity.decrypt(form.get("password"), algorithm -> key);
                    accepted = password.equals(new String(decrypted, StandardCharsets.UTF_8));
                } catch (RuntimeException wrongKeyOrNotEncrypted) {
                    accepted = false;
                }
            }
            if (accepted) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                respond(exchange, 200, "");
            } else {
                respond(exchange, 401, "");
            }
        });

        server.createContext("/bootstrap", exchange -> {
            String cookies = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()));
            boolean loggedIn = false;
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                loggedIn |= pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && sessions.contains(pair[1].replace("\"", ""));
            }
            if (loggedIn && "server-token".equals(exchange.getRequestURI().getQuery())) {
                respond(exchange, 200, token + "\n");
            } else {
                respond(exchange, 403, "");
            }
        });

        server.start();
        System.out.println("Listening on port " + server.getAddress().getPort());
        System.out.flush();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
