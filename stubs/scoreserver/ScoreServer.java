/*
 * STAND-IN for the studio's global high-score server, which cannot be had here. A small HTTP
 * server on this machine: every request "?name=N&score=S" keeps the best score of each name, and
 * the reply is what HighScoreScreen.parseScores reads: 30 "score|name|" pairs, best first, padded
 * with "0|-|", then the rank of that name and "|".
 *
 * Run: java -cp target/classes scoreserver.ScoreServer [port]   (default port 8099), and start
 * the game with -Dscore.server=http://localhost:8099.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer implements HttpHandler {

    private final Map<String, Integer> best = new HashMap<>();
    private HttpServer server;

    /**
     * Starts serving on localhost at port (0 picks a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body;
        int status = 200;
        try {
            body = submit(query.get("name"), Integer.parseInt(query.get("score"))).getBytes("UTF-8");
        } catch (RuntimeException e) {
            status = 400;
            body = "name and score wanted".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized String submit(String name, int score) {
        name = name.replace('|', ' ');
        if (!best.containsKey(name) || best.get(name) < score) {
            best.put(name, score);
        }
        List<String> names = new ArrayList<>(best.keySet());
        names.sort((a, b) -> best.get(b) - best.get(a));
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            reply.append(i < names.size() ? best.get(names.get(i)) + "|" + names.get(i) : "0|-").append('|');
        }
        return reply.append(names.indexOf(name) + 1).append('|').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = new ScoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Score server stand-in on http://localhost:" + port);
    }
}
