// Stand-in for the game's global score server, which is not rebuilt. It keeps the scores sent to it
// in memory and answers the table, best first, over plain HTTP on this machine.
// Start: java stubs/scoreserver/ScoreServer.java [port]   (port 8080 if none is given)
// POST /scores with the body "score\nname" adds a row; GET /scores answers "name\tscore\n" a row.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    record Row(String name, int score) {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        List<Row> rows = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", exchange -> {
            StringBuilder table = new StringBuilder();
            synchronized (rows) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", 2);
                    rows.add(new Row(body[1], Integer.parseInt(body[0].trim())));
                    rows.sort((x, y) -> y.score() - x.score());
                }
                for (Row row : rows) {
                    table.append(row.name()).append('\t').append(row.score()).append('\n');
                }
            }
            byte[] out = table.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.out.println("score server on port " + port);
    }
}
