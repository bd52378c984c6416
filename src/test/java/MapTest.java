import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Job 5: the map, located by the phone's cell through the stand-in server. */
public class MapTest {

	static AppConfig app;

	@BeforeClass
	public static void startApp() throws Exception {
		Emulator.knownCell();
		app = Emulator.start(true);
	}

	/** opens the Map entry and waits for its points; returns their names */
	private static String[] openMap() throws Exception {
		Emulator.open(app, 2);
		final PoiMapCanvas map = app.map;
		Emulator.showing(map);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return map.points != null && map.centerIcon != null;
			}
		});
		String[] names = new String[map.points.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = map.points[i][1];
		}
		// Sorted so the assertions don't depend on the order in which the server writes the
		// records.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void knownCellShowsThatAreasPointsAtTheirProjectedPlaces() throws Exception {
		assertArrayEquals(new String[] { "City Hall Cafe", "Tower Mall" }, openMap());
		String[][] points = app.map.points;
		// The order isn't fixed, so the mall is taken from whichever slot holds it.
		String[] mall = points[0][1].equals("Tower Mall") ? points[0] : points[1];
		// 121.5650 east, 25.0340 north, at 10000 pixels a degree
		assertEquals("1215650", mall[2]);
		// Latitude is negated so that north lies toward smaller y on screen.
		assertEquals("-250340", mall[3]);

		Emulator.command(app.backCommand, app.map, app);
		Emulator.showing(app);
	}

	@Test
	public void unknownOrMissingCellFallsBackToTheDefaultCentre() throws Exception {
		// Cell 1 matches no tower, so the server answers without a location and the default centre
		// is used.
		System.setProperty("CellID", "1");
		assertArrayEquals(new String[] { "Station Noodles" }, openMap());
		Emulator.command(app.backCommand, app.map, app);

		System.clearProperty("CellID");
		assertArrayEquals(new String[] { "Station Noodles" }, openMap());
		Emulator.command(app.backCommand, app.map, app);
		// CellID was cleared above, so this sets the known cell again for the tests that follow.
		Emulator.knownCell();
	}

	@Test
	public void networkLoaderReadsTheRecordsAndRefusesACutOffAnswer() throws Exception {
		InputStream in = new URL("http://wap.locator.example/wsco2.srv?method=mapQuery&lon=121.5654&lat=25.033"
				+ "&width=176&height=220").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		final byte[] whole = out.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The /cut path drops the last 10 bytes, which truncates the record section.
			byte[] body = exchange.getRequestURI().getPath().equals("/cut") ? Arrays.copyOf(whole, whole.length - 10)
					: whole;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			NetworkLoader loader = new NetworkLoader(app);
			// 200 is the status read from the first int of the answer body, not the HTTP status.
			assertEquals(200, loader.loadImages(1, base + "/whole"));
			assertEquals(176, loader.getImages()[0].getWidth());
			String[][] records = loader.parseRecords()[0];
			assertEquals(2, records.length);
			assertEquals("p1", records[0][0]);
			// Each record holds six fields in the order id, name, longitude, latitude, module,
			// address, so index 5 is the address.
			assertEquals("7 Xinyi Road", records[0][5]);
			assertNotNull(records[1][1]);

			// With bytes missing, loadImages reports 500.
			assertEquals(500, new NetworkLoader(app).loadImages(1, base + "/cut"));
		} finally {
			server.stop(0);
		}
	}
}
