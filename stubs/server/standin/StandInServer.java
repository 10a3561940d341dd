/*
 * Stand-in server on 127.0.0.1:80 for the services the SDK calls, which are not reachable here:
 * the ad service (p.ads.example), the support service (port.vendor.example) and the geocoder
 * (maps.googleapis.com); stubs/hosts points those names at this machine. Its answers are plain
 * and computed from each request. Tests start it in-process; alone:
 *   java stubs/server/standin/StandInServer.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StandInServer {
	private static final String ADS = "http://p.ads.example";
	private static HttpServer server;
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** What was sent to be kept, by kind: "receive" (registrations), "advice" (feedback), "install". */
	private static final Map<String, List<Map<String, String>>> recorded = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server listening on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static List<Map<String, String>> recorded(String kind) {
		return recorded.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> in = parse(ex.getRequestURI().getRawQuery());
		in.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.equals("/sys/c.php")) {
			body = text(session(in.getOrDefault("appid", "")));
		} else if (path.equals("/sys/v.php")) {
			body = text(ad(in));
		} else if (path.equals("/sys/i.php")) {
			recorded("install").add(in);
			body = text("ok");
		} else if (path.startsWith("/img/")) {
			body = png(path);
			type = "image/png";
		} else if (path.equals("/maps/api/geocode/json")) {
			String[] latlng = in.get("latlng").split(",");
			// The reply holds only results with one formatted_address and needs no API key, unlike
			// the Google Geocoding API, which also returns a status field and refuses requests
			// without a key.
			body = text("{\"results\":[{\"formatted_address\":\"" + latlng[0] + ", " + latlng[1] + " 附近\"}]}");
		} else if ("recommend".equals(in.get("a")) && !in.getOrDefault("appkey", "").isEmpty()) {
			body = text(recommend(in.get("appkey")));
		} else if ("receive".equals(in.get("a")) || "advice".equals(in.get("a"))) {
			recorded(in.get("a")).add(in);
			body = text("ok");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A session for an app id; an empty app id gets an empty answer. */
	private static String session(String appid) {
		if (appid.isEmpty()) {
			return "";
		}
		String session = "S" + Integer.toHexString(appid.hashCode());
		sessions.add(session);
		return session;
	}

	/** t=0 a message, t=1 banner ads, t=2 an interstitial ad, each only for a known session. */
	private static String ad(Map<String, String> in) {
		String s = in.get("s");
		String t = in.get("t");
		if (s == null || !sessions.contains(s)) {
			return "ERR:8";
		}
		String size = in.get("w") + "x" + in.get("h");
		switch (t) {
		case "0":
			return "{\"title\":\"Message for " + s + "\",\"text\":\"Open the offer\",\"url\":\"" + ADS + "/ad/" + s + "/0\"}";
		case "1":
			return "[" + adJson(s, 1, "ff0000", size) + "," + adJson(s, 2, "0000ff", size) + "]";
		case "2":
			return adJson(s, 3, "00aa00", size);
		default:
			return "ERR:8";
		}
	}

	private static String adJson(String s, int n, String colour, String size) {
		return "{\"vurl\":\"" + ADS + "/img/" + colour + "/" + size + ".png\",\"url\":\"" + ADS + "/ad/" + s + "/" + n
				+ "\",\"appname\":\"com.example.ad" + n + "\",\"key\":\"" + s + "-" + n + "\"}";
	}

	private static String recommend(String appkey) {
		StringBuilder json = new StringBuilder("[");
		for (int n = 1; n <= 2; n++) {
			json.append(n > 1 ? "," : "").append("{\"appkey\":\"").append(appkey).append("-app").append(n)
					.append("\",\"appname\":\"App ").append(n).append("\",\"cost\":\"0\",\"downurl\":\"http://port.vendor.example/down/")
					.append(n).append("\",\"id\":\"").append(n).append("\",\"image\":\"/img/ffaa00/48x48.png\",\"info\":\"Recommended for ")
					.append(appkey).append("\",\"language\":\"zh\",\"sort\":\"").append(n).append("\",\"appid\":\"")
					.append(100 + n).append("\",\"bundleid\":\"com.example.app").append(n).append("\"}");
		}
		return json.append("]").toString();
	}

	/** /img/RRGGBB/WxH.png: a solid PNG of that colour and size. */
	private static byte[] png(String path) throws IOException {
		String[] parts = path.split("/");
		int rgb = Integer.parseInt(parts[2], 16);
		String[] size = parts[3].replace(".png", "").split("x");
		BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
				BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}
}
