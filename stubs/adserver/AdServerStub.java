/*
 * Stand-in for the ad server (adserver.example), not the real ad service. It listens on
 * 127.0.0.1:80 (stubs/hosts points the code's host name here) and makes each answer from the
 * request's own parameters and a small catalogue of made-up apps; every image it hands out is a
 * PNG of one solid colour that it draws on request.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServerStub {
	private static final String HOST = "http://adserver.example";
	private static final String[] APPS = { "com.stub.notes", "com.stub.weather",
			"com.stub.torch" };
	private static final String[] GAMES = { "com.stub.puzzle", "com.stub.racer" };
	private static final List<String> requests = Collections
			.synchronizedList(new ArrayList<String>());
	private static HttpServer server;
	private static volatile boolean imagesFail;

	/** Starts the stand-in unless it runs already. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Stops it, so requests find the server down. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Path and query of each request received, oldest first. */
	public static List<String> requests() {
		return requests;
	}

	/** While set, image requests fail with 503, as an overloaded image host would. */
	public static void failImages(boolean fail) {
		imagesFail = fail;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestURI().toString());
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/promotion/iconad.php")) {
				String pkg = pick(APPS, query.get("requestcount"));
				send(exchange, 200, "text/html", ("{\"pkg_name\":\"" + pkg + "\",\"iconurl\":\""
						+ image(pkg, 512, 512) + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/promotion/interstitialad.php")) {
				send(exchange, 200, "text/html", interstitial(query).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/adnetwork/downloads.php")) {
				String pkg = query.get("package_name");
				send(exchange, 200, "text/html", (pkg == null || pkg.isEmpty() ? "fail" : "success")
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/image/") && !imagesFail) {
				send(exchange, 200, "image/png", png(Integer.parseInt(query.get("width")),
						Integer.parseInt(query.get("height")), query.get("color")));
			} else {
				send(exchange, path.startsWith("/image/") ? 503 : 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** adserve follows adtype; for smartad the stand-in picks fullscreen on wifi, moreapp on mobile. */
	private static String interstitial(Map<String, String> query) {
		String adtype = query.get("adtype");
		boolean wifi = "wifi".equals(query.get("connectionmode"));
		if ("smartad".equals(adtype))
			adtype = wifi ? "fullscreen" : "moreapp";
		String adjson;
		if ("fullscreen".equals(adtype)) {
			String pkg = pick(GAMES, query.get("requestcount"));
			String orientation = "2".equals(query.get("orientation")) ? "2" : "1";
			boolean landscape = orientation.equals("2");
			adjson = "{\"interstitial_image_url\":\"" + image(pkg, landscape ? 800 : 480, landscape ? 480 : 800)
					+ "\",\"pkg_name\":\"" + pkg + "\",\"orientation\":\"" + orientation + "\"}";
		} else if ("moreapp".equals(adtype)) {
			adjson = (wifi ? "{\"aspectratio\":2.0," : "{") + "\"games\":" + list(GAMES, wifi)
					+ ",\"apps\":" + list(APPS, wifi) + "}";
		} else {
			throw new IllegalArgumentException("unknown adtype " + adtype);
		}
		return "{\"adserve\":\"" + adtype + "\",\"adjson\":\"" + adjson.replace("\"", "\\\"") + "\"}";
	}

	/** Wifi lists carry feature graphics; mobile lists names and icons. */
	private static String list(String[] pkgs, boolean wifi) {
		StringBuilder json = new StringBuilder("[");
		for (String pkg : pkgs) {
			if (json.length() > 1)
				json.append(',');
			json.append("{\"pkg_name\":\"").append(pkg).append('"');
			if (wifi)
				json.append(",\"featureurl\":\"").append(image(pkg, 1024, 512)).append('"');
			else
				json.append(",\"appname\":\"").append(pkg.substring(pkg.lastIndexOf('.') + 1))
						.append("\",\"iconurl\":\"").append(image(pkg, 512, 512)).append('"');
			json.append('}');
		}
		return json.append(']').toString();
	}

	private static String pick(String[] pkgs, String requestcount) {
		return pkgs[Integer.parseInt(requestcount) % pkgs.length];
	}

	private static String image(String pkg, int width, int height) {
		return HOST + "/image/" + pkg + ".png?width=" + width + "&height=" + height + "&color="
				+ String.format("%06x", pkg.hashCode() & 0xffffff);
	}

	private static byte[] png(int width, int height, String color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(color, 16)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null)
			return query;
		for (String pair : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
