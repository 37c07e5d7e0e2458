/* Replacement for the reverse-geocoding web service that GeocodeTask asks, which can't be reached
 * here: a small HTTP server on 127.0.0.1 that answers GET /geocode?x=<lng>&y=<lat> with the name of
 * the nearest place in a data file (lines "name,x,y"), and 400 for a request it can't read.
 * Start: java -cp target/classes geocoder.GeocodeServer [port] [data file] */
package geocoder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeocodeServer
{
	public static HttpServer start(int port, String dataFile) throws IOException
	{
		List<String> places = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/geocode", exchange -> {
			String name = null;
			try {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv[1]);
				}
				name = nearest(places, Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y")));
			} catch (RuntimeException e) {
				// no query, or x or y missing or not a number
			}
			byte[] body = (name != null ? name : "bad request").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(name != null ? 200 : 400, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String nearest(List<String> places, double x, double y)
	{
		String best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String line : places) {
			String[] f = line.split(",");
			if (f.length < 3)
				continue;
			double dx = Double.parseDouble(f[1].trim()) - x, dy = Double.parseDouble(f[2].trim()) - y;
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = f[0].trim();
			}
		}
		return best;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, args.length > 1 ? args[1] : "stubs/geocoder/places.csv");
		System.out.println("geocoder on http://127.0.0.1:" + port + "/geocode");
	}
}
