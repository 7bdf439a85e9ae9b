// Stand-in for the remote services the plug-ins call, which can't be had here: DalveVio's mission server,
// the gfutils sign-in and billing server, and the Velbetix ad server. One JDK HTTP server on 127.0.0.1:80 and
// its https twin on 443 (with the key the build makes, which the runs trust as javax.net.ssl.trustStore),
// started once per JVM; stubs/hosts points each *.example host the code names at it, and it answers by path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	private static HttpServer server;
	// every request served, as "scheme://host/path {form}", so a run can show what reached the services
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	// the ad server's devices that have sent their info
	private static final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return; // already serving in this JVM
		}
		server.createContext("/", StandInServer::handle);
		server.start();
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", StandInServer::handle);
		secure.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), form);
		parseForm(read(exchange.getRequestBody()), form);
		received.add((exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + path + " " + form);
		int status = 200;
		String answer;
		try {
			answer = answer(path, form);
		} catch (IllegalArgumentException e) {
			status = 400;
			answer = e.getMessage();
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		if (answer == null) {
			status = 404;
			answer = "no service at " + path;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String answer(String path, Map<String, String> form) throws Exception {
		if (path.startsWith("/SenseApi/sdksense/"))
			return mission(path.substring("/SenseApi/sdksense/".length()), new JSONObject(form.get("text")));
		switch (path) {
		case "/Login":
			return read("stubs/gfutils/login.html");
		case "/BillingList":
			return billingList(form.get("G_Game"));
		case "/BillingPoint":
			return billingPoint(form.get("userid"), form.get("product"), form.get("facextra"));
		case "/BillingService":
			return billingService(form.get("price"));
		case "/PointPay":
		case "/BillingOnline":
		case "/MycardWallet":
			return read("stubs/gfutils/unpaid.html");
		case "/Hosts":
			return "https://track.adservice.example";
		case "/DeviceInfo":
			devices.add(required(form, "deviceid"));
			return "{\"result\":\"1\"}";
		case "/Event":
			required(form, "campaignid");
			if (!devices.contains(form.get("deviceid")))
				throw new IllegalArgumentException("unknown device: send its info first");
			return "{\"result\":\"1\"}";
		case "/Licence":
			return new JSONObject().put("Code", 1).put("Message", read("stubs/gfutils/licence.html")).toString();
		}
		return null;
	}

	private static String required(Map<String, String> form, String name) {
		String value = form.get(name);
		if (value == null || value.isEmpty() || value.equals("null"))
			throw new IllegalArgumentException("missing " + name);
		return value;
	}

	// DalveVio's mission server: accepts a completed mission when the request proves it knows the security key
	private static String mission(String missionKey, JSONObject text) throws Exception {
		String securityKey = null;
		for (String line : Files.readAllLines(Paths.get("stubs/missions.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && fields[0].equals(missionKey))
				securityKey = fields[1];
		}
		String why = null;
		if (securityKey == null || !missionKey.equals(text.optString("missionkey")))
			why = "unknown mission key";
		else if (text.optString("imei").isEmpty() || text.optString("memberid").isEmpty())
			why = "no device or member id";
		else if (!sha1("security" + missionKey + securityKey + "valid").equals(text.optString("encryption")))
			why = "security key does not match";
		JSONObject answer = new JSONObject().put("result", why == null ? "1" : "0");
		return (why == null ? answer : answer.put("errormsg", why)).toString();
	}

	// gfutils' billing server: the game's items from stubs/gfutils/items.json
	private static String billingList(String game) throws Exception {
		JSONObject items = new JSONObject(read("stubs/gfutils/items.json"));
		if (game == null || !items.has(game))
			return new JSONObject().put("result", new JSONObject().put("Code", 0).put("Message", "unknown game")).toString();
		return new JSONObject().put("result", new JSONObject().put("Code", 1).put("Message", "OK"))
				.put("data", items.getJSONArray(game)).toString();
	}

	// point billing: where to pay, with the trade's ids and a hash that binds them to this member
	private static String billingPoint(String userId, String product, String facExtra) throws Exception {
		String trade = product + "-" + userId + "-" + facExtra;
		return new JSONObject().put("url", "http://billing.gfutils.example/PointPay").put("facId", product)
				.put("facMemId", userId).put("hash", sha1(trade)).put("tradeType", "1")
				.put("authCode", sha1("auth" + trade).substring(0, 16)).toString();
	}

	// the payment providers for a price, from stubs/gfutils/providers.json
	private static String billingService(String price) throws Exception {
		JSONArray table = new JSONArray();
		JSONArray providers = new JSONArray(read("stubs/gfutils/providers.json"));
		for (int i = 0; i < providers.length(); i++) {
			JSONObject provider = providers.getJSONObject(i);
			table.put(new JSONObject().put("FactoryName", provider.getString("FactoryName"))
					.put("StoreProductServiceId", provider.getString("ServicePrefix") + price).put("Price", Integer.parseInt(price)));
		}
		return new JSONObject().put("Table", table).toString();
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}
