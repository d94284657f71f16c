// A stand-in for the plain-text weather service that FetchWeatherTask reads, which this machine
// can't reach. It serves the report files stored under stubs/data at the same paths (for example
// /observations/metar/stations/KJFK.TXT) and answers 404 for a file it doesn't have.
// Start it from the project's root: java stubs/WeatherServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherServer {
    public static void main(String[] args) throws Exception {
        Path data = Path.of("stubs", "data");
        // Listens on the loopback address over plain HTTP, unlike FetchWeatherTask's default base
        // URL, which uses HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Weather stand-in serving " + data + " on http://127.0.0.1:" + args[0]);
    }
}
