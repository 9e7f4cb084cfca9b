// Stand-in for the registration server: always refuses.
package registration;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers every request, registration or unregistration, with "4##" (register_msg_4). The app
 * reaches it as its HTTP proxy: run it with a loopback port and start the app with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=that port.
 */
public class RegistrationServer {

    static final String REFUSAL = "4##";

    private final HttpServer server;

    private RegistrationServer(HttpServer server) {
        this.server = server;
    }

    public static RegistrationServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new RegistrationServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RegistrationServer server = start(port);
        System.out.println("Registration stand-in refusing on 127.0.0.1:" + server.getPort());
    }
}
