import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the program's server (http://wap.locator.example/wsco2.srv), for runs and tests
 * on this machine. The program reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). Its data is stubs/data.json; posted messages are kept in memory.
 *
 * POST, body data=JSON with a "method":
 *   ggeolocationQuery  ggeoCellTowerList[0] {cellId, locationAreaCode, mobileCountryCode,
 *                      mobileNetworkCode} -> {"latlon":{latitude, longitude, accuracy}}, or {}
 *                      for a tower not in the table
 *   dealQuery          -> {"deals":[{type 0 coupon: title, content, logo, code, description,
 *                      notes, expire | type 1 news: title, content, remark, image (Base64 PNG)}]}
 *   foodCategoryQuery  -> {"categories":[{id, name}]}
 *   foodShopQuery      categoryId -> {"shops":[{name, text, icon (Base64 PNG), rating, address}]}
 *   messageQuery       -> {"messages":[{time, text}]}
 *   messagePost        inputs [name, message, mobile] -> stores it, answers as messageQuery
 * GET ?method=mapQuery&lon=&lat=&width=&height= -> the map in NetworkLoader.loadImages' binary
 *   form: a plain picture of that size and the points that fall inside it.
 */
public final class StubServer {

	/** map pixels per degree, as PoiMapCanvas.projectStringCoords */
	private static final float SCALE = 10000f;

	private final JSONObject data;

	private final JSONArray messages;

	private StubServer(JSONObject data) {
		this.data = data;
		this.messages = data.getJSONArray("messages");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		start(port);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	/**
	 * Starts the server on the port (0: any free one) with the data file.
	 */
	public static HttpServer start(int port) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get("stubs", "data.json")), StandardCharsets.UTF_8);
		final StubServer stub = new StubServer(new JSONObject(json));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			send(exchange, 200, map(query.get("lon"), query.get("lat"), Integer.parseInt(query.get("width")),
					Integer.parseInt(query.get("height"))));
			return;
		}
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		JSONObject call = new JSONObject(form(body).get("data"));
		JSONObject answer = answer(call);
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JSONObject answer(JSONObject call) throws IOException {
		String method = call.getString("method");
		JSONObject answer = new JSONObject();
		if (method.equals("ggeolocationQuery")) {
			JSONObject cell = call.getJSONArray("ggeoCellTowerList").getJSONObject(0);
			JSONArray towers = data.getJSONArray("towers");
			for (int i = 0; i < towers.length(); i++) {
				JSONObject tower = towers.getJSONObject(i);
				if (tower.getInt("cellId") == cell.getInt("cellId")
						&& tower.getInt("locationAreaCode") == cell.getInt("locationAreaCode")
						&& tower.getInt("mobileCountryCode") == cell.getInt("mobileCountryCode")
						&& tower.getInt("mobileNetworkCode") == cell.getInt("mobileNetworkCode")) {
					answer.put("latlon", new JSONObject().put("latitude", tower.get("latitude"))
							.put("longitude", tower.get("longitude")).put("accuracy", tower.get("accuracy")));
				}
			}
		} else if (method.equals("dealQuery")) {
			JSONArray deals = new JSONArray(data.getJSONArray("deals").toString());
			for (int i = 0; i < deals.length(); i++) {
				if (deals.getJSONObject(i).getInt("type") == 1) {
					deals.getJSONObject(i).put("image", base64Png(160, 90, new Color(0x3C8DBC)));
				}
			}
			answer.put("deals", deals);
		} else if (method.equals("foodCategoryQuery")) {
			answer.put("categories", data.getJSONArray("categories"));
		} else if (method.equals("foodShopQuery")) {
			JSONArray shops = new JSONArray();
			JSONArray all = data.getJSONArray("shops");
			for (int i = 0; i < all.length(); i++) {
				JSONObject shop = all.getJSONObject(i);
				if (shop.getInt("categoryId") == call.getInt("categoryId")) {
					shops.put(new JSONObject(shop.toString()).put("icon", base64Png(32, 32, new Color(0xD15306))));
				}
			}
			answer.put("shops", shops);
		} else if (method.equals("messagePost")) {
			JSONArray inputs = call.getJSONArray("inputs");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			messages.put(new JSONObject().put("time", time)
					.put("text", inputs.getString(0) + ": " + inputs.getString(1) + " (" + inputs.getString(2) + ")"));
			answer.put("messages", messages);
		} else if (method.equals("messageQuery")) {
			answer.put("messages", messages);
		} else {
			throw new IllegalArgumentException("unknown method " + method);
		}
		return answer;
	}

	/**
	 * The map around the centre: status, header, PNG, then the records of the points inside it.
	 */
	private byte[] map(String lon, String lat, int width, int height) throws IOException {
		int centerX = project(lon);
		int centerY = project("-" + lat);
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(records);
		JSONArray points = data.getJSONArray("points");
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			if (Math.abs(project(point.getString("longitude")) - centerX) <= width / 2
					&& Math.abs(project("-" + point.getString("latitude")) - centerY) <= height / 2) {
				String[] fields = { point.getString("id"), point.getString("name"), point.getString("longitude"),
						point.getString("latitude"), point.getString("module"), point.getString("address") };
				for (int j = 0; j < fields.length; j++) {
					byte[] field = fields[j].getBytes(StandardCharsets.UTF_8);
					out.writeInt(field.length);
					out.write(field);
				}
			}
		}
		byte[] png = png(width, height, new Color(0xE8E4D8));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(answer);
		body.writeInt(200);
		body.writeByte(0); // no header fields beyond the image length
		body.writeInt(png.length);
		body.write(png);
		body.writeInt(records.size());
		body.write(records.toByteArray());
		return answer.toByteArray();
	}

	private static int project(String degrees) {
		return (int) (Float.parseFloat(degrees) * SCALE);
	}

	/**
	 * A plain picture: one colour with a grid.
	 */
	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(color.darker());
		for (int i = 0; i < Math.max(width, height); i += 20) {
			g.drawLine(i, 0, i, height);
			g.drawLine(0, i, width, i);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String base64Png(int width, int height, Color color) throws IOException {
		return Base64.getEncoder().encodeToString(png(width, height, color));
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				fields.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
