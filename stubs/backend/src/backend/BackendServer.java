/*
 * Backend stand-in (stubs/backend): a small HTTPS server that stands in for the app's own server,
 * which is not here. It serves the app's calls under /webresources/v2/ and /webresources/v3/ on
 * 127.0.0.1:8443 (plus /img/*.png, the FAQ page /faqs and the desk calls /desk/checkin and
 * /desk/checkout that only tests and tries use) and the deep-link validator POST /v1/validate on
 * 127.0.0.1:443. The state and its rules are in Store; the seed data in stubs/backend/seed.json.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	/** The picture served for every /img/*.png: an 8x8 solid purple square. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPoU1mFFTEMLQkA97dXAZDNjHIAAAAASUVORK5CYII=");

	/** The FAQ page that the app's config (url_faqs) names. */
	private static final String FAQS = "<html><body><h2>Preguntas frecuentes</h2>"
			+ "<h3>¿Cómo reservo?</h3><p>Elige un hotel cercano, una habitación y su periodo, y paga con tarjeta o en el hotel.</p>"
			+ "<h3>¿Puedo cancelar?</h3><p>Sí, desde tu reservación y antes de tu llegada.</p></body></html>";

	private static final Executor POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "backend-stand-in");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static HttpsServer api;
	private static HttpsServer links;

	private BackendServer() {
	}

	/** Loads the seed (once: a start after stop() keeps the state) and listens on 127.0.0.1:8443 and 127.0.0.1:443; later calls do nothing. */
	public static synchronized void start() {
		if (api != null) {
			return;
		}
		try {
			if (Store.current == null) Store.load(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))),
					StandardCharsets.UTF_8));
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"));
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			api = open(ssl, 8443, new Handler(false));
			try {
				links = open(ssl, 443, new Handler(true));
			} catch (IOException e) {
				System.err.println("backend stand-in: port 443 not bound, the deep-link validator is off: " + e);
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	public static synchronized void stop() {
		if (api != null) {
			api.stop(0);
			api = null;
		}
		if (links != null) {
			links.stop(0);
			links = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in: https://127.0.0.1:8443/webresources/ and https://127.0.0.1:443/v1/validate");
		Thread.currentThread().join();
	}

	/** For tests alone: the payment service behind the stand-in answers paid (true) or unpaid (false, as it starts). */
	public static void paid(boolean paid) {
		Store.paid = paid;
	}

	/** For tests: the code that the last user/phone-number call issued (it is sent by no reply). */
	public static String lastPhoneCode() {
		return Store.lastPhoneCode();
	}

	/** For tests: the user of this email, its registered cards and memberships ({"email","cards":[{id,cardToken,..}],"memberships":[{code,..}]}); null if unknown. */
	public static JsonObject account(String email) {
		return Store.account(email);
	}

	/** For tests: a reservation as reservation/info shows it, plus what only the server keeps; null if unknown. */
	public static JsonObject reservation(int id) {
		return Store.reservation(id);
	}

	/** For tests: the reservation created last, as {@link #reservation(int)} shows it; null if none. */
	public static JsonObject lastReservation() {
		return Store.reservation(-1);
	}

	/** For tests: what the desk calls do ("checkin" or "checkout"); returns the reply. */
	public static JsonObject desk(String action, int reservationId) {
		Req request = new Req();
		request.fields.put("reservationId", Integer.toString(reservationId));
		return Store.handle("POST", "/desk/" + action, request);
	}

	private static HttpsServer open(SSLContext ssl, int port, HttpHandler handler) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.setExecutor(POOL);
		server.start();
		return server;
	}

	private static final class Handler implements HttpHandler {
		private final boolean validator;

		Handler(boolean validator) {
			this.validator = validator;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			int status = 200;
			String type = "application/json; charset=UTF-8";
			byte[] out;
			try {
				String path = exchange.getRequestURI().getPath();
				Req request = new Req(exchange);
				JsonObject reply = null;
				if (!validator && path.startsWith("/img/") && path.endsWith(".png")) {
					out = PNG;
					type = "image/png";
				} else if (!validator && "/faqs".equals(path)) {
					out = FAQS.getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				} else {
					if (!validator) {
						reply = Store.handle(exchange.getRequestMethod(), path, request);
					} else if ("/v1/validate".equals(path) && "POST".equals(exchange.getRequestMethod())) {
						if (Store.deepLinkClient(request.header("Authorization"))) {
							reply = Store.validate(request);
						} else {
							status = 401;
							exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"links\"");
						}
					}
					if (reply == null && status == 200) {
						status = 404;
					}
					out = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				out = "{}".getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, out.length);
			OutputStream body = exchange.getResponseBody();
			body.write(out);
			body.close();
		}
	}
}
