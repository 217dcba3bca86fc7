/*
 * A stand-in for the ad server, not the real service: it lets the SDK load ads on this machine.
 * It answers /md.request_test1.php from the query alone, serves each image creative as a plain
 * solid-colour PNG and each click URL as a short page, and serves no video file.
 * Run it with `java stubs/adserve/AdServer.java [port]`; tests call start(0) in-process.
 */
package adserve;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/md.request_test1.php", AdServer::ad);
		server.createContext("/creative.png", AdServer::creative);
		server.createContext("/click", exchange -> send(exchange, "text/html", "<html><body>Advertiser's page</body></html>".getBytes(StandardCharsets.UTF_8)));
		server.start();
		return server;
	}

	/** No ad (204) for an empty pub_id; otherwise an ad sized by ads_type, device_type and device_orientation. */
	static void ad(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String pubId = query.getOrDefault("pub_id", "");
		if (pubId.isEmpty()) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		String type = query.getOrDefault("ads_type", "");
		int width, height;
		if (type.equals("banner")) {
			boolean tablet = "androidtab".equals(query.get("device_type"));
			width = tablet ? 728 : 320;
			height = tablet ? 90 : 50;
		} else {
			boolean landscape = "LANDSCAPE".equalsIgnoreCase(query.get("device_orientation"));
			width = landscape ? 480 : 320;
			height = landscape ? 320 : 480;
		}
		String origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String imageUrl = type.equals("vast") ? origin + "/video.mp4" : origin + "/creative.png?w=" + width + "&h=" + height;
		String json = "{\"bannerWidth\":" + width + ",\"bannerHeight\":" + height + ",\"imageUrl\":\"" + imageUrl
				+ "\",\"clickUrl\":\"" + origin + "/click?ads_type=" + type + "\"}";
		send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static void creative(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		BufferedImage image = new BufferedImage(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x1E88E5));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
