/*
 * Stand-in for the app's registration server, which can't be had: accepts each registration
 * POSTed to /register (name, category, regId), keeps it and answers 200.
 * Run it with: java stubs/server/registration/RegistrationServer.java [port]   (default 8765, the server_url
 * setting in src/main/res/values/strings.xml)
 */
package registration;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServer {

	public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/register", exchange -> {
			int status = HttpURLConnection.HTTP_BAD_METHOD;
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> registration = new LinkedHashMap<>();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : body.split("&")) {
					String[] field = pair.split("=", 2);
					registration.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
							field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
				}
				status = registration.containsKey("regId") ? HttpURLConnection.HTTP_OK
						: HttpURLConnection.HTTP_BAD_REQUEST;
				if (status == HttpURLConnection.HTTP_OK) {
					registrations.add(registration);
					System.out.println("registered: " + registration);
				}
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new RegistrationServer(port);
		System.out.println("registration server on 127.0.0.1:" + port);
	}
}
