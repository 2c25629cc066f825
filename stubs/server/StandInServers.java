/*
 * Stand-in for the two servers the game talks to, which are not to be had here:
 * - /scores, the game's score server: a message "name\nscore" is kept (in memory); any message,
 *   an empty one too, is answered with the six best as name@score/name*score~name^score(name)score
 *   !name#score%name&score, empty places filled with "-" and 0.
 * - /licence, the licence server: takes activation requests and codes and always refuses them.
 * Run: java -cp target/test-classes StandInServers [port], 8765 by default (the .jad's settings).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInServers {
    /** The scores sent, best first: {name, score}. */
    final List<String[]> scores = new ArrayList<>();
    /** The messages the licence server was sent. */
    final List<String> licenceRequests = new ArrayList<>();
    private final HttpServer server;

    public StandInServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scores", exchange -> answer(exchange, scorecard(read(exchange))));
        server.createContext("/licence", exchange -> {
            synchronized (this) {
                licenceRequests.add(read(exchange));
            }
            answer(exchange, "Activation refused");
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StandInServers(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in score and licence servers on 127.0.0.1");
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String scorecard(String message) {
        String[] entry = message.split("\n");
        if (entry.length == 2) {
            int score = Integer.parseInt(entry[1].trim());
            int rank = 0;
            while (rank < scores.size() && Integer.parseInt(scores.get(rank)[1]) >= score) {
                rank++;
            }
            scores.add(rank, new String[] {entry[0], String.valueOf(score)});
        }
        String delimiters = "@/*~^()!#%&";
        StringBuilder card = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            String[] place = i < scores.size() ? scores.get(i) : new String[] {"-", "0"};
            card.append(place[0]).append(delimiters.charAt(2 * i)).append(place[1]);
            if (i < 5) {
                card.append(delimiters.charAt(2 * i + 1));
            }
        }
        return card.toString();
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
