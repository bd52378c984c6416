import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map: the map image around the centre, its points with their names, and the walking icon at
 * the centre. CellLocator moves the centre to the phone's cell; without one the default centre
 * stays.
 */
public final class PoiMapCanvas extends Canvas implements Runnable {

	/** map pixels per degree, in both directions */
	private static final float SCALE = 10000f;

	/** the default centre, until the phone's cell gives another */
	private static final float DEFAULT_LON = 121.5170f;

	private static final float DEFAULT_LAT = 25.0478f;

	/** the walking icon drawn at the centre, set by WalkAnimator */
	public Image centerIcon;

	private AppConfig config;

	private float centerLon = DEFAULT_LON;

	private float centerLat = DEFAULT_LAT;

	private Image mapImage;

	/** the points on the map: id, name, x, y, module, address */
	String[][] points;

	/**
	 * Only projects; NetworkLoader uses it so.
	 */
	public PoiMapCanvas() {
	}

	public PoiMapCanvas(AppConfig config) {
		this.config = config;
		setFullScreenMode(true);
		new WalkAnimator(this);
		new CellLocator(this, config);
	}

	/**
	 * Loads the map around the current centre.
	 */
	public final void startLocating() {
		new Thread(this).start();
	}

	/**
	 * Makes the point the centre and loads the map around it.
	 */
	public final void recenter(float lon, float lat) {
		centerLon = lon;
		centerLat = lat;
		new Thread(this).start();
	}

	/**
	 * Turns a latitude and a longitude into map pixels, x first; y grows to the south.
	 */
	public final String[] projectStringCoords(String lat, String lon) {
		int x = (int) (Float.parseFloat(lon) * SCALE);
		int y = (int) (-Float.parseFloat(lat) * SCALE);
		return new String[] { String.valueOf(x), String.valueOf(y) };
	}

	public final void run() {
		NetworkLoader loader = new NetworkLoader(config);
		try {
			if (loader.loadImages(1, "http://wap.locator.example/wsco2.srv?method=mapQuery&lon=" + centerLon + "&lat="
					+ centerLat + "&width=" + getWidth() + "&height=" + getHeight()) == 200) {
				points = loader.parseRecords()[0];
				mapImage = loader.getImages()[0];
			} else {
				config.notifyConnectionFailed();
			}
		} catch (IOException e) {
			config.notifyConnectionFailed();
		}
		repaint();
	}

	/**
	 * A full-screen canvas gets the soft keys as keys: the left one steps back.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			config.commandAction(config.backCommand, this);
		}
	}

	protected final void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		if (mapImage != null) {
			g.drawImage(mapImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}

		// points are placed by their projected distance from the centre
		String[] center = projectStringCoords(String.valueOf(centerLat), String.valueOf(centerLon));
		int left = Integer.parseInt(center[0]) - width / 2;
		int top = Integer.parseInt(center[1]) - height / 2;
		String[][] shown = points;
		for (int i = 0; shown != null && i < shown.length; i++) {
			int x = Integer.parseInt(shown[i][2]) - left;
			int y = Integer.parseInt(shown[i][3]) - top;
			g.setColor(0xD15306);
			g.fillRect(x - 2, y - 2, 5, 5);
			g.setColor(0x303030);
			g.drawString(shown[i][1], x + 4, y, Graphics.TOP | Graphics.LEFT);
		}

		if (centerIcon != null) {
			g.drawImage(centerIcon, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
