package quaterix.growth.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's update server (AutoUpdateApplication.SERVER_URL), which this project
 * cannot have: a small working replacement on the loopback address, built on the JDK's
 * com.sun.net.httpserver. It serves {@code <appName>/version.properties} from the folder it is
 * given and accepts the install report POSTed to {@code install/<appName>}, keeping each form it
 * received. The package itself is downloaded over https, which this plain-http stand-in does not
 * serve.
 *
 * The app's address stays as written: the app's JVM is run with the system properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=&lt;this server's port&gt;, so HttpURLConnection sends
 * its plain-http requests here, with the absolute URL in the request line.
 */
public class UpdateServerStandIn {
    private static final Pattern FILE = Pattern.compile("/([^/]+)/(version\\.properties)");
    private static final Pattern INSTALL = Pattern.compile("/install/[^/]+");

    private final File folder;
    private final HttpServer server;
    /** "METHOD path" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The install reports received, each form parsed into a map. */
    public final List<Map<String, String>> installReports = new CopyOnWriteArrayList<Map<String, String>>();

    /** Starts serving the folder on 127.0.0.1; port 0 takes any free port. */
    public UpdateServerStandIn(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        System.out.println("Update server stand-in: " + method + " " + path);
        byte[] body = read(exchange.getRequestBody());
        Matcher file = FILE.matcher(path);
        if ("GET".equals(method) && file.matches()) {
            File served = new File(new File(folder, file.group(1)), file.group(2));
            if (served.isFile()) {
                byte[] content = Files.readAllBytes(served.toPath());
                exchange.sendResponseHeaders(200, content.length);
                OutputStream out = exchange.getResponseBody();
                out.write(content);
                out.close();
                return;
            }
        } else if ("POST".equals(method) && INSTALL.matcher(path).matches()) {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(body, "utf-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
            installReports.add(form);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    /** Serves the folder given as the first argument, on the port given as the second (default any). */
    public static void main(String[] args) throws IOException {
        UpdateServerStandIn standIn = new UpdateServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Update server stand-in on 127.0.0.1:" + standIn.getPort() + " serving " + new File(args[0]).getAbsolutePath());
    }
}
