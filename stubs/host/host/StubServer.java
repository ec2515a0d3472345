package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the maker's servers (purchase validation, subscriptions): one HTTPS server on
 * 127.0.0.1:443. The code's host names reach it through the JVM's hosts file, and its certificate
 * (made by stubs/build.sh) is trusted through the JVM's trust store. A purchase is invalid unless a
 * test's own call marked its purchase data valid.
 */
public class StubServer {
	public static final Set<String> validPurchases = Collections.synchronizedSet(new HashSet<String>());
	public static final List<JSONObject> subscriptions = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static HttpsServer server;
	private static String replyOnce;

	/** A test's own call: the server's next answer, whatever is asked. */
	public static void replyOnce(String body) {
		replyOnce = body;
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.tls") + "/server.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				int status = 200;
				String reply;
				try {
					reply = answer(exchange.getRequestURI().getPath(), new JSONObject(request));
				} catch (Exception e) {
					status = 400;
					reply = "{\"error\":\"bad request\"}";
				}
				if (reply == null) {
					status = 404;
					reply = "{\"error\":\"not found\"}";
				}
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static String answer(String path, JSONObject request) throws Exception {
		if (replyOnce != null) {
			String reply = replyOnce;
			replyOnce = null;
			return reply;
		}
		String data = request.optString("responseData", null);
		boolean valid = data != null && validPurchases.contains(data);
		if (path.equals("/purchase/android/")) {
			return new JSONObject().put("status", valid ? 200 : 400).toString();
		}
		if (path.equals("/hello.php")) {
			if (data == null || !request.has("signature")) {
				return new JSONObject().put("status", "ERROR").put("message", "responseData and signature are required").toString();
			}
			return new JSONObject().put("status", "OK").put("message", valid ? "valid" : "purchase not found")
					.put("isValid", valid).toString();
		}
		if (path.equals("/subscribe")) {
			subscriptions.add(new JSONObject().put("email", request.getString("email"))
					.put("application", request.getString("application")));
			return new JSONObject().put("status", "OK").toString();
		}
		return null;
	}
}
