/*
 * Stand-in for the game service's servers, on 127.0.0.1: the launch portal's HTTP API (pairing
 * codes, virtual gamepad connection, game start) and the game server that the native client
 * stand-in (stubs/gcclient) opens its session with. It issues pairing codes, access and session
 * tokens itself, refuses codes and tokens it did not issue, records what a session sends and sends
 * application messages, frames and the close when told to. No game runs.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameServerStandIn implements AutoCloseable {
    private final HttpServer http;
    private final ServerSocket game;
    private final Map<String, String> pairingCodes = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> sessionTokens = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile Socket session;
    private volatile PrintWriter out;

    public GameServerStandIn() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        game = new ServerSocket(0, 10, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 10);
        http.createContext("/", this::answer);
        http.start();
        Thread acceptor = new Thread(this::acceptSessions, "game-server-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address the app's gcclient.server setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int gamePort() {
        return game.getLocalPort();
    }

    /** A new 8-digit pairing code for server id 1 that passes the app's check digits. */
    public String issuePairingCode() {
        for (int base = 100000 + (int) (Math.random() * 800000); ; base++) {
            int code = base * 100 + 98 - (base * 100) % 97;
            String text = String.valueOf(code);
            if (text.length() == 8 && serverCodeOf(code) == 1 && !pairingCodes.containsKey(text)) {
                pairingCodes.put(text, "");
                return text;
            }
        }
    }

    /** The server id a pairing code carries, by the same digit scramble the app undoes. */
    static int serverCodeOf(int code) {
        int[] table = new int[100];
        for (int i = 0; i < 100; i++) {
            table[(154 - i) % 100] = i;
        }
        int[] digits = new int[8];
        for (int i = 0; i < 8; i++, code /= 10) {
            digits[i] = code % 10;
        }
        for (int round = 0; round < 23; round++) {
            for (int i = 7; i >= 2; i--) {
                int next = i + 1 >= 8 ? 2 : i + 1;
                int value = table[digits[next] * 10 + digits[i]];
                digits[i] = value % 10;
                digits[next] = value / 10;
            }
        }
        return digits[3] * 10 + digits[2];
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        if (path.endsWith("/launchportal/virtualGamepad/checkPairingCode.php")) {
            String code = query.get("pairingCode");
            if (code != null && pairingCodes.remove(code) != null) {
                String token = UUID.randomUUID().toString();
                accessTokens.add(token);
                xml.append(element("returncode", "0")).append(element("accessToken", token));
            } else {
                xml.append(element("returncode", "1")).append(element("returnstring", "unknown pairing code"));
            }
        } else if (path.endsWith("/launchportal/virtualGamepad/VirtualGamepadConnect.php")) {
            if (accessTokens.contains(query.get("accessToken"))) {
                xml.append(element("returncode", "0")).append("<session>")
                        .append(session("INPUTONLY-" + UUID.randomUUID())).append(element("nickName", "player"))
                        .append(element("clientProfile", "0")).append("</session>");
            } else {
                xml.append(element("returncode", "2")).append(element("returnstring", "unknown access token"));
            }
        } else if (path.endsWith("/api_ext2/gc/bmservice/startGame.php")) {
            String user = query.get("userinfo");
            if (user != null && !user.isEmpty()) {
                xml.append(element("returncode", "0")).append(session("GAME-" + UUID.randomUUID()));
            } else {
                xml.append(element("returncode", "2")).append(element("returnstring", "no user"));
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    private String session(String token) {
        sessionTokens.add(token);
        return element("ip", "127.0.0.1") + element("port", String.valueOf(gamePort())) + element("securityToken", token);
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private void acceptSessions() {
        while (!game.isClosed()) {
            try {
                Socket socket = game.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String first = in.readLine();
                PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                if (first == null || !sessionTokens.contains(first.substring(first.indexOf(' ') + 1))) {
                    writer.println("CLOSE 6 -1");
                    socket.close();
                    continue;
                }
                received.add(first);
                out = writer;
                session = socket;
                for (String line; (line = in.readLine()) != null; ) {
                    received.add(line);
                }
            } catch (IOException e) {
                // the session ended; wait for the next one
            }
        }
    }

    /** Waits for the next line the client sent that starts with prefix; null after the timeout. */
    public String awaitLine(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (String line; (line = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** Sends an application message (INPUTCONFIG:, PUTCONFIG:<name>:, GAMESTART:<n>;) to the session. */
    public void sendMessage(String message) {
        out.println("MSG " + message);
    }

    public void sendFrame() {
        out.println("FRAME");
    }

    /** Ends the session with the given close reason and key. */
    public void closeSession(int reason, int key) throws IOException {
        out.println("CLOSE " + reason + " " + key);
        session.close();
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        game.close();
    }
}
