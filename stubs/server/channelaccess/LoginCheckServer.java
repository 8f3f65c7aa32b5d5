/*
 * Stand-in for the 360 login check server (/channelaccess/qihu360Logon), which can't be had here:
 * an HTTP server on 127.0.0.1. It decodes the query as a form ("+" is a space), and answers hret 0
 * with an id and token made for the given code and game, and hret 1 with id and token -1 when
 * either is missing. start() points Java's http.proxyHost/http.proxyPort at it, so that the app's
 * request for the channel server reaches it.
 */
package channelaccess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginCheckServer {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/channelaccess/qihu360Logon", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				String code = query.get("code");
				String game = query.get("game");
				String body;
				if (code == null || code.isEmpty() || code.equals("null")
						|| game == null || game.isEmpty() || game.equals("null")) {
					body = "{\"hret\":\"1\",\"id\":\"-1\",\"token\":\"-1\"}";
				} else {
					String id = String.valueOf(Math.abs((game + ":" + code).hashCode()));
					body = "{\"hret\":\"0\",\"id\":\"" + id + "\",\"token\":\"" + game + "-" + code + "\"}";
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
