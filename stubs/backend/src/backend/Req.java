/*
 * Backend stand-in (stubs/backend): one request to the stand-in server, with its form, query or flat
 * JSON fields (as text), its raw JSON body and its headers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: form, query or flat JSON fields (as text), the raw JSON body and the headers. */
final class Req {
	final Map<String, String> fields = new HashMap<>();
	JsonObject json = new JsonObject();
	private HttpExchange exchange;

	Req() {
	}

	Req(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			form(query);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			json = JsonParser.parseString(body).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					fields.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
		} else if (!body.isEmpty()) {
			form(body);
		}
	}

	private void form(String text) throws IOException {
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	String header(String name) {
		return exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
	}

	/** The token of the call: form field "token", else header "x-token". */
	String token() {
		String token = fields.get("token");
		return token != null && !token.isEmpty() ? token : header("x-token");
	}

	String text(String name) {
		return fields.get(name);
	}

	int number(String name) {
		return (int) decimal(name);
	}

	double decimal(String name) {
		try {
			return Double.parseDouble(fields.get(name).trim());
		} catch (RuntimeException e) {
			throw new Store.Fail(3002, "Falta un dato o no es válido: " + name + ".");
		}
	}
}
