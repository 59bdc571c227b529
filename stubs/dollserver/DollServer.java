/*
 * Stand-in for the doll server www.dollserver.example (a game's server, not rebuilt here): a small
 * HTTP server on this machine. The game keeps its own URLs; the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) brings them here. It answers from the
 * catalogue dolls.txt beside it and hands its dolls out in turn.
 *
 * Start: java stubs/dollserver/DollServer.java PORT
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DollServer {
    private final File folder;
    /** number, type, name, height, weight, level */
    private final List<String[]> dolls = new ArrayList<String[]>();
    private int next;

    public DollServer(File folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "dolls.txt").toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                dolls.add(line.trim().split(" "));
        }
    }

    /** Serves on 127.0.0.1 at the port, 0 for a free one, which getAddress() then tells. */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int status = 200;
        if (path.equals("/dollkeeper.php")) {
            // 3-digit number, 1-digit type, the image URL, then a newline the game drops
            String[] doll = handOut();
            body.write((doll[0] + doll[1] + "http://www.dollserver.example/dolls/" + doll[0]
                    + ".png\n").getBytes("US-ASCII"));
        } else if (path.equals("/dollGetName.php")) {
            // for ID1 to ID9 in turn: "none", or name height weight level
            StringBuilder reply = new StringBuilder();
            for (int i = 1; i <= 9; i++) {
                String[] doll = find(parameter(query, "ID" + i));
                reply.append(i > 1 ? " " : "");
                reply.append(doll == null ? "none" : doll[2] + " " + doll[3] + " " + doll[4] + " " + doll[5]);
            }
            body.write((reply + "\n").getBytes("US-ASCII"));
        } else if (path.startsWith("/dolls/") && find(path.substring(7).replace(".png", "")) != null) {
            // the image
            body.write(Files.readAllBytes(new File(folder, path.substring(1)).toPath()));
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        OutputStream out = exchange.getResponseBody();
        body.writeTo(out);
        out.close();
    }

    private synchronized String[] handOut() {
        return dolls.get(next++ % dolls.size());
    }

    private String[] find(String number) {
        for (String[] doll : dolls) {
            if (doll[0].equals(number))
                return doll;
        }
        return null;
    }

    private static String parameter(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        new DollServer(new File(args.length > 1 ? args[1] : "stubs/dollserver")).start(Integer.parseInt(args[0]));
        System.out.println("doll server stand-in on 127.0.0.1:" + args[0]);
    }
}
