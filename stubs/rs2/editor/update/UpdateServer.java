/*
 * Stand-in for the editor's update server (https://interface-editor.example/version.txt),
 * which cannot be reached here. Serves /version.txt over HTTPS with the version given on the
 * command line. Start it with stubs/update/start.sh; see that script for the editor's JVM flags.
 *
 * Usage: UpdateServer <version> <keystore.p12> <password> [port, default 443]
 */
package rs2.editor.update;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

public final class UpdateServer {

    public static HttpsServer start(String version, String keystore, String password, int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
        server.createContext("/version.txt", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: UpdateServer <version> <keystore.p12> <password> [port]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(args[0], args[1], args[2], port);
        System.out.println("Serving version.txt = " + args[0] + " on port " + port);
    }
}
