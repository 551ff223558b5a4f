/* Stand-in backend, kept out of the app: the config documents, the login API and the push URL. Run: java stubs/backend/Backend.java PORT */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;

public class Backend {

	//push id of each device id
	public static final Map<String, String> pushIds = new HashMap<>();

	public static HttpServer start(int port, String dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		//Firestore REST: .../documents/{collection}/{document}, from {document}.properties
		server.createContext("/v1/projects/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only the last path segment picks the file, so project, database and collection are
			// ignored, while Firestore resolves the whole document path.
			File file = new File(dir, path.substring(path.lastIndexOf('/')) + ".properties");
			if (!file.isFile()) {
				reply(exchange, 404, "{}");
				return;
			}
			StringJoiner fields = new StringJoiner(",", "{\"fields\":{", "}}");
			Properties document = load(file);
			for (String name : document.stringPropertyNames()) {
				String value = document.getProperty(name);
				// Values starting with a slash get this server's base prepended; Firestore returns
				// stored strings unchanged.
				fields.add("\"" + name + "\":{\"stringValue\":\"" + (value.startsWith("/") ? base : "") + value + "\"}");
			}
			reply(exchange, 200, fields.toString());
		});

		//users.properties: user name as sent = password,days left,server,server...
		server.createContext("/login", exchange -> {
			Map<String, String> form = form(exchange);
			String[] user = load(new File(dir, "users.properties")).getProperty(form.getOrDefault("username", ""), "").split(",");
			if (user.length < 3 || !user[0].equals(form.get("password"))) {
				reply(exchange, 200, "{\"response_code\":\"0\",\"message\":\"Wrong user name or password\"}");
				return;
			}
			String servers = String.join("\",\"", Arrays.asList(user).subList(2, user.length));
			reply(exchange, 200, "{\"response_code\":\"1\",\"expire_in_days\":\"" + user[1] + "\",\"ip_bundle\":[\"" + servers + "\"]}");
		});

		server.createContext("/push", exchange -> {
			Map<String, String> form = form(exchange);
			pushIds.put(form.get("udid"), form.get("push_id"));
			reply(exchange, 200, "OK");
		});
		server.start();
		return server;
	}

	static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		return properties;
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
			}
		}
		return form;
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), "stubs/backend");
	}
}
