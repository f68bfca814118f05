// Stand-in for Monster Police's score server, which can't be had here: a plain Java program with no
// dependencies. It takes the POST at /gamma/req as HttpRequestThread sends it (the request's UTF bytes,
// spaces sent as '_'), appends the score to FILE as a line and answers INF/Wynik_zostal_wprowadzony.
// Run: java stubs/ScoreServer.java PORT FILE
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gamma/req", exchange -> {
            String score = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('_', ' ');
            synchronized (ScoreServer.class) {
                try (Writer file = new FileWriter(args[1], StandardCharsets.UTF_8, true)) {
                    file.write(score + "\n");
                }
            }
            byte[] answer = "INF/Wynik_zostal_wprowadzony".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("score server on port " + args[0] + ", scores to " + args[1]);
    }
}
