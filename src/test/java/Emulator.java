import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the MIDlet on MicroEmulator's headless device, reaching the stand-in server (or a closed
 * port) as its proxy, and works it as a user would.
 */
final class Emulator {

	static HttpServer server;

	/**
	 * the cell of the stand-in's first tower, as the handset reports it (cell id and area code in
	 * hexadecimal, network and country codes in decimal)
	 */
	static void knownCell() {
		System.setProperty("CellID", "3039");
		System.setProperty("com.nokia.mid.lac", "2A");
		System.setProperty("phone.mnc", "92");
		System.setProperty("com.nokia.mid.countrycode", "466");
	}

	/**
	 * Starts the stand-in (unless withServer is false, when the proxy port is closed), then the
	 * MIDlet, and waits for its menu.
	 */
	static AppConfig start(boolean withServer) throws Exception {
		int port = 9;
		if (withServer) {
			server = StubServer.start(0);
			port = server.getAddress().getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "app.jad", "VponNewuiMidp" });
		final AppConfig[] app = new AppConfig[1];
		waitFor(new Condition() {
			public boolean holds() {
				Displayable d = current();
				if (d instanceof AppConfig) {
					app[0] = (AppConfig) d;
				}
				// the carousel's pass shows the titles when it ends
				return app[0] != null && ((Boolean) field(app[0].menu, "titleVisible")).booleanValue() && !busy(app[0]);
			}
		});
		paint(app[0]);
		return app[0];
	}

	static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** waits until the display shows the screen */
	static void showing(final Displayable screen) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return current() == screen;
			}
		});
	}

	static boolean busy(AppConfig app) {
		return ((Boolean) field(app, "busy")).booleanValue();
	}

	/** presses the key of a game action, then lets the canvas paint */
	static void press(AppConfig app, int gameAction) {
		app.keyPressed(app.getKeyCode(gameAction));
		paint(app);
	}

	static void command(Command command, Displayable on, AppConfig app) {
		app.commandAction(command, on);
		paint(app);
	}

	/** waits for a server call to end and the canvas to paint its answer */
	static void settle(final AppConfig app) throws Exception {
		Thread.sleep(50);
		waitFor(new Condition() {
			public boolean holds() {
				return !busy(app);
			}
		});
		paint(app);
	}

	static void paint(Canvas canvas) {
		if (canvas.isShown()) {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/** moves the carousel until the entry has the focus, then opens it */
	static void open(AppConfig app, int entry) {
		for (int i = 0; i < 10 && app.menu.getFocusIndex() != entry; i++) {
			press(app, Canvas.RIGHT);
		}
		press(app, Canvas.FIRE);
	}

	/**
	 * Makes the part, once set up on the app, draw into an image three screens wide, so that what
	 * it draws past the screen's right edge can be seen; returns the image.
	 */
	static Image drawWide(Object part, AppConfig app) throws Exception {
		Image wide = Image.createImage(3 * app.getWidth(), app.getHeight());
		java.lang.reflect.Field f = part.getClass().getDeclaredField("graphics");
		f.setAccessible(true);
		f.set(part, wide.getGraphics());
		return wide;
	}

	/** counts the pixels of the image's rectangle that differ from the background (0xRRGGBB) */
	static int ink(Image image, int x, int y, int width, int height, int background) {
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, x, y, width, height);
		int count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) != background) {
				count++;
			}
		}
		return count;
	}

	static String repeat(char c, int times) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < times; i++) {
			text.append(c);
		}
		return text.toString();
	}

	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
