/*
 * Tests two static helpers of AppConfig on the headless device, started with the proxy port
 * closed: splitByTag, which gives the characters before each tag, and scaleImage, which picks the
 * nearest source pixel for each target pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The helpers of AppConfig that MessageBox, MarkupRenderer, ListPanel and RichTextPage rest on. */
public class AppConfigTest {

	@BeforeClass
	public static void startDevice() throws Exception {
		Emulator.start(false);
	}

	@Test
	public void splitByTagGivesTheLengthBeforeEachTag() {
		// Traced: "abc" gives 3, the second tag follows at once for 0, "de" gives 2, and the
		// trailing "f" after the last tag is not counted.
		assertArrayEquals(new int[] { 3, 0, 2 }, AppConfig.splitByTag("abc<tagbr><tagbr>de<tagbr>f", "<tagbr>"));
		assertArrayEquals(new int[0], AppConfig.splitByTag("no tags", "<tagbr>"));
	}

	@Test
	public void scaleImageKeepsProportionsAndPixels() {
		int[] pixels = new int[200 * 100];
		for (int i = 0; i < pixels.length; i++) {
			// Left half red, right half blue, so the seam is at source column 100.
			pixels[i] = i % 200 < 100 ? 0xFFFF0000 : 0xFF0000FF;
		}
		Image scaled = AppConfig.scaleImage(Image.createRGBImage(pixels, 200, 100, true), 140);
		assertEquals(140, scaled.getWidth());
		assertEquals(70, scaled.getHeight());
		int[] row = new int[140];
		// Row 35 reads source row 50; column 69 reads 69*200/140 = 98 (red), column 70 reads 100
		// (blue).
		scaled.getRGB(row, 0, 140, 0, 35, 140, 1);
		assertEquals(0xFFFF0000, row[0]);
		assertEquals(0xFFFF0000, row[69]);
		assertEquals(0xFF0000FF, row[70]);
		assertEquals(0xFF0000FF, row[139]);
	}
}
