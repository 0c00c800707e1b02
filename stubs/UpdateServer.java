/*
 * Stand-in for the vendor's update server, not part of the product. It answers the program's
 * update check with the newest release found in a folder (the version is taken from the file
 * names, e.g. TAPO2-2.05.zip) and serves those files with their length.
 *
 * Start: java stubs/UpdateServer.java <folder> [port, default 8077]
 * The program reaches it through the JVM's own proxy setting:
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    static final Pattern VERSION = Pattern.compile("(\\d+(\\.\\d+)+)");

    /** The release file whose name holds the highest version, or null. */
    static File newest(File folder) {
        File best = null;
        File[] files = folder.listFiles(File::isFile);
        for (File f : files == null ? new File[0] : files) {
            if (version(f) != null && (best == null || compare(version(f), version(best)) > 0)) best = f;
        }
        return best;
    }

    static String version(File f) {
        Matcher m = VERSION.matcher(f.getName());
        return m.find() ? m.group(1) : null;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]).getAbsoluteFile();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8077;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/SUPPORT/update/WARIATOR/update2.php", exchange -> {
            File release = newest(folder);
            String body = release == null ? "{\"Ver\":\"NULL\",\"URL\":\"NULL\"}"
                    : "{\"Ver\":\"" + release.getName() + "\",\"URL\":\"http://127.0.0.1:" + port + "/files/" + release.getName() + "\"}";
            reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile() && folder.equals(file.getParentFile())) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("Update server stand-in on 127.0.0.1:" + port + " serving " + folder);
    }
}
