// Stand-in for the forecast server that the app downloads from, which can't be had here. Not the
// real service: it answers GET /includes/cityxml.php?cityid=N with the file N.xml of DIR, read at
// each request, or 404 where there is none.
// Run: java stubs/ForecastServer.java PORT [DIR]   (DIR defaults to stubs/forecast)
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ForecastServer {
	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/forecast");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/includes/cityxml.php", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			Path file = dir.resolve(query.substring(query.indexOf('=') + 1) + ".xml");
			byte[] body = query.startsWith("cityid=") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
}
