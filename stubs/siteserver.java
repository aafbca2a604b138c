// Stand-in for the web site that serves the applets: GET serves the files under the folder it was
// started in; a POST (a drawing sent by anfypaint) is saved under drawings/<title>/.
// Start: java -cp target/applets.jar siteserver PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class siteserver {
  static Path root = Paths.get("").toAbsolutePath().normalize();

  public static void main(String[] args) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
    server.createContext("/", siteserver::handle);
    server.start();
    System.out.println("Serving " + root + " on port " + args[0]);
  }

  static void handle(HttpExchange exchange) throws IOException {
    try {
      if (exchange.getRequestMethod().equals("POST"))
        saveDrawing(exchange);
      else
        serveFile(exchange);
    } finally {
      exchange.close();
    }
  }

  static void serveFile(HttpExchange exchange) throws IOException {
    Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
    if (!file.startsWith(root) || !Files.isRegularFile(file)) {
      answer(exchange, 404, "text/plain", "Not found".getBytes());
      return;
    }
    answer(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
  }

  static String contentType(String name) {
    if (name.endsWith(".jnlp")) return "application/x-java-jnlp-file";
    if (name.endsWith(".jar")) return "application/java-archive";
    if (name.endsWith(".au")) return "audio/basic";
    if (name.endsWith(".png")) return "image/png";
    if (name.endsWith(".gif")) return "image/gif";
    if (name.endsWith(".jpg")) return "image/jpeg";
    if (name.endsWith(".html")) return "text/html";
    return "text/plain";
  }

  /** A form of title, text and picture (base64 JPEG): both are written to drawings/<title>/. */
  static void saveDrawing(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    if (form.get("title") == null || form.get("picture") == null) {
      answer(exchange, 400, "text/plain", "Missing title or picture".getBytes());
      return;
    }
    File folder = root.resolve("drawings").resolve(form.get("title").replaceAll("[^A-Za-z0-9_-]", "_")).toFile();
    folder.mkdirs();
    Files.write(new File(folder, "drawing.jpg").toPath(), Base64.getDecoder().decode(form.get("picture")));
    Files.write(new File(folder, "text.txt").toPath(), String.valueOf(form.get("text")).getBytes("UTF-8"));
    answer(exchange, 200, "text/plain", "OK".getBytes());
  }

  static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
