package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the speed-test server, which can't be had here: a small HTTP server on this
 * machine's loopback address. GET /download?bytes=N sends N bytes; POST /upload takes the body and
 * answers with the number of bytes it read.
 */
public class SpeedTestServer {

    public final HttpServer server;

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void download(HttpExchange exchange) throws IOException {
        final String query = exchange.getRequestURI().getQuery();
        long remaining = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : 0;
        exchange.sendResponseHeaders(200, remaining == 0 ? -1 : remaining);
        final byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = exchange.getResponseBody()) {
            while (remaining > 0) {
                final int length = (int) Math.min(chunk.length, remaining);
                out.write(chunk, 0, length);
                remaining -= length;
            }
        }
    }

    public void upload(HttpExchange exchange) throws IOException {
        long total = 0;
        final byte[] chunk = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.read(chunk)) != -1; ) {
                total += read;
            }
        }
        final byte[] answer = Long.toString(total).getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        final SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Speed-test server on http://127.0.0.1:" + server.getPort());
    }
}
