package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for CareSmart's two servers, which can't be had here: the registration server
 * (www.registration.example) and the customer server of the demo care company
 * (kunde.caresmart.example). One HTTPS server on port 443 of the address the host names resolve
 * to (stubs/hosts) answers both from the company data in stubs/demo-care-company.json:
 * <ul>
 * <li>/authorize/detectMobile.php: only the activation code "demo" gets the user data (tables
 * anwender, touren, einstellungen) or, for a HEAD, the customer server's address; any other code
 * is refused with 403.</li>
 * <li>/android/androidExportTour.php: the plan of the tour named by X-Tour-Id (404 for others).</li>
 * <li>/android/androidImport.php: stores an export whose md5 field and Content-MD5 header match
 * export_json, refuses others with 422.</li>
 * </ul>
 * Downloads are JSON arrays of SQL statements, each URL-encoded in ISO-8859-1, with a Content-MD5
 * header; "{today}" in the data is the server's date, "{now}" its time in epoch seconds.
 */
public class StubServer {
	public static final String REGISTRATION_HOST = "www.registration.example";

	private static HttpsServer server;
	/** Access log: one line per answer, also printed. */
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	private final JSONObject data;
	private final File uploads;

	private StubServer(JSONObject data, File uploads) {
		this.data = data;
		this.uploads = uploads;
	}

	/**
	 * Starts the servers once per JVM; a later call finds the port taken and leaves it at that.
	 */
	public static synchronized HttpsServer start() throws Exception {
		if (server != null) {
			return server;
		}
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(
				System.getProperty("stub.data", "stubs/demo-care-company.json")).toPath()), StandardCharsets.UTF_8));
		File uploads = new File(System.getProperty("stub.uploads", "target/stub/uploads"));
		uploads.mkdirs();
		StubServer stub = new StubServer(data, uploads);

		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(REGISTRATION_HOST), 443), 0);
		} catch (BindException e) {
			return null;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/authorize/detectMobile.php", handler(stub::registration));
		server.createContext("/android/androidExportTour.php", handler(stub::tourPlan));
		server.createContext("/android/androidImport.php", handler(stub::tourImport));
		server.start();
		return server;
	}

	/** Stops the servers; the next start begins anew. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** An answer that may fail; a failure is answered with 500. */
	public interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	public static HttpHandler handler(Handler handler) {
		return exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	public static File uploadFolder() {
		return new File(System.getProperty("stub.uploads", "target/stub/uploads"));
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("stub.keystorePassword", "stubpass").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/* ---------------- registration server ---------------- */

	private void registration(HttpExchange exchange) throws Exception {
		String code = exchange.getRequestHeaders().getFirst("X-Activation-Code");
		if (!contains(data.getJSONArray("activationCodes"), code)) {
			answer(exchange, 403, "text/plain", "Forbidden: unknown activation code".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("X-Kundenserver", data.getString("customerServer"));
		if ("HEAD".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "text/plain", null);
			return;
		}
		JSONArray statements = new JSONArray();
		JSONObject tourlist = data.getJSONObject("tourlist");
		for (Iterator<String> tables = tourlist.keys(); tables.hasNext();) {
			String table = tables.next();
			create(statements, table);
			insert(statements, table, tourlist.getJSONArray(table));
		}
		download(exchange, statements);
	}

	/* ---------------- customer server ---------------- */

	private void tourPlan(HttpExchange exchange) throws Exception {
		String tourId = exchange.getRequestHeaders().getFirst("X-Tour-Id");
		JSONObject tours = data.getJSONObject("tours");
		if (tourId == null || !tours.has(tourId)) {
			answer(exchange, 404, "text/plain", ("Not found: tour " + tourId).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject tour = tours.getJSONObject(tourId);
		JSONObject shared = data.getJSONObject("shared");
		JSONArray statements = new JSONArray();
		for (Iterator<String> tables = data.getJSONObject("schema").keys(); tables.hasNext();) {
			String table = tables.next();
			if (data.getJSONObject("tourlist").has(table)) {
				continue;
			}
			create(statements, table);
			insert(statements, table, shared.optJSONArray(table));
			insert(statements, table, tour.optJSONArray(table));
		}
		download(exchange, statements);
	}

	private void tourImport(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(read(exchange.getRequestBody()), StandardCharsets.US_ASCII).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String export = form.get("export_json");
		byte[] md5 = export == null ? null : md5(export.getBytes(StandardCharsets.UTF_8));
		if (md5 == null
				|| !hex(md5).equalsIgnoreCase(form.get("md5"))
				|| !Base64.getEncoder().encodeToString(md5).equals(exchange.getRequestHeaders().getFirst("Content-MD5"))) {
			answer(exchange, 422, "text/plain", "Unprocessable: export does not match its md5".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String tourId = exchange.getRequestHeaders().getFirst("X-Tour-Id");
		File file = new File(uploads, "tour_" + tourId + "_" + System.currentTimeMillis() + ".json");
		Files.write(file.toPath(), export.getBytes(StandardCharsets.UTF_8));
		answer(exchange, 200, "text/html; charset=UTF-8", ("<html><body>Tour " + tourId + " importiert</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/* ---------------- SQL answers ---------------- */

	private void create(JSONArray statements, String table) throws Exception {
		statements.put("CREATE TABLE " + table + " (" + data.getJSONObject("schema").getString(table) + ")");
	}

	private void insert(JSONArray statements, String table, JSONArray rows) throws Exception {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONArray row = rows.getJSONArray(i);
			StringBuilder values = new StringBuilder();
			for (int col = 0; col < row.length(); col++) {
				values.append(col == 0 ? "" : ", ").append(literal(row.get(col)));
			}
			statements.put("INSERT INTO " + table + " VALUES (" + values + ")");
		}
	}

	private static String literal(Object value) {
		if (value == JSONObject.NULL) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		String text = value.toString()
				.replace("{today}", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.replace("{now}", String.valueOf(System.currentTimeMillis() / 1000));
		return "'" + text.replace("'", "''") + "'";
	}

	private void download(HttpExchange exchange, JSONArray statements) throws Exception {
		JSONArray body = new JSONArray();
		for (int i = 0; i < statements.length(); i++) {
			body.put(URLEncoder.encode(statements.getString(i), "ISO-8859-1"));
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5(bytes)));
		answer(exchange, 200, "application/json; charset=utf-8", bytes);
	}

	/* ---------------- helpers ---------------- */

	private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		Headers headers = exchange.getResponseHeaders();
		headers.set("Content-Type", contentType);
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (X-Activation-Code: "
				+ exchange.getRequestHeaders().getFirst("X-Activation-Code") + ") -> " + status;
		log.add(line);
		System.out.println("[stub] " + line);
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static boolean contains(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] md5(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
