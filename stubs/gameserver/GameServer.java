/*
 * Stand-in for the game's login server and order server, on the JDK's HTTP server. Both take form
 * POSTs. /login checks that channel, uapi_key, uapi_secret, uid and session are given and answers
 * {"status":"ok","ext":{"uid":...,"channel":...}}, else {"status":"fail"}. /order checks that the
 * keys, money, user_id and product_id are given and answers {"status":"ok","data":{"order_id":...}}
 * with a new id each time, else {"status":"fail"}. Started in-process by the tests and the example,
 * or by hand: java stubs/gameserver/GameServer.java [port]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {
	public static final int PORT = 18765;
	private static final String FAIL = "{\"status\":\"fail\"}";
	private final HttpServer server;
	/** The form of the last order request, for a test to read. */
	public volatile Map<String, String> lastOrder = null;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/login", exchange -> {
			Map<String, String> form = readForm(exchange);
			boolean ok = given(form, "channel", "uapi_key", "uapi_secret", "uid", "session");
			answer(exchange, ok ? "{\"status\":\"ok\",\"ext\":{\"uid\":" + quote(form.get("uid"))
					+ ",\"channel\":" + quote(form.get("channel")) + "}}" : FAIL);
		});
		server.createContext("/order", exchange -> {
			Map<String, String> form = readForm(exchange);
			lastOrder = form;
			boolean ok = given(form, "uapi_key", "uapi_secret", "money", "user_id", "product_id");
			answer(exchange, ok ? "{\"status\":\"ok\",\"data\":{\"order_id\":"
					+ quote(UUID.randomUUID().toString()) + "}}" : FAIL);
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static boolean given(Map<String, String> form, String... keys) {
		for (String key : keys) {
			if (form.get(key) == null || form.get(key).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new GameServer(port);
		System.out.println("login and order server on http://localhost:" + port);
	}
}
