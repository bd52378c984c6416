import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: food categories, a category's shops, a shop's rating page. */
public class FoodTest {

	static AppConfig app;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Emulator.start(true);
	}

	/**
	 * Moves one character past each match, so overlapping matches are counted too.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int at = text.indexOf(part); at != -1; at = text.indexOf(part, at + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void categoryListsItsShopsAndAShopShowsItsRating() throws Exception {
		// Entry 1 makes openEntry request FOOD.
		Emulator.open(app, 1);
		Emulator.settle(app);
		assertEquals(AppConfig.FOOD, app.screen);

		// the long name scrolls as a marquee; the row above it stays as it is
		Emulator.press(app, Canvas.DOWN);
		// A band 30 pixels tall from y 24 of the off-screen image is taken after DOWN has moved
		// the highlight off the first row.
		Image screen = (Image) Emulator.field(app, "buffer");
		int[] firstRow = new int[app.getWidth() * 30];
		screen.getRGB(firstRow, 0, app.getWidth(), 0, 24, app.getWidth(), 30);
		// Waits until the marquee has advanced, then repaints and expects the band to be
		// unchanged.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return ((Integer) Emulator.field(app.categories, "charOffset")).intValue() > 1;
			}
		});
		Emulator.paint(app);
		int[] firstRowNow = new int[firstRow.length];
		screen.getRGB(firstRowNow, 0, app.getWidth(), 0, 24, app.getWidth(), 30);
		assertArrayEquals(firstRow, firstRowNow);
		// UP brings the highlight back, so FIRE asks for the shops of category 0.
		Emulator.press(app, Canvas.UP);

		Emulator.press(app, Canvas.FIRE);
		Emulator.settle(app);
		assertEquals(AppConfig.SHOPS, app.screen);
		assertArrayEquals(new String[] { "Station Noodles", "Harbour Noodles" }, (String[]) Emulator.field(app.list, "titles"));
		assertEquals(32, ((Image[]) Emulator.field(app.list, "icons"))[0].getWidth());

		// Focus 0 becomes shop 0 after openListItem divides by two.
		Emulator.press(app, Canvas.FIRE);
		assertEquals(AppConfig.SHOP_PAGE, app.screen);
		// the page is as tall wherever it is scrolled to
		Object height = Emulator.field(app.page, "totalHeight");
		Emulator.press(app, Canvas.DOWN);
		assertEquals(height, Emulator.field(app.page, "totalHeight"));
		String markup = (String) Emulator.field(app.page, "Markup");
		assertEquals(1, count(markup, "<tagtxt>Station Noodles"));
		// Six star images in all; the last test shows a seventh appears above sixty.
		assertEquals(3, count(markup, "icon_star01.png"));
		assertEquals(1, count(markup, "icon_star02.png"));
		assertEquals(2, count(markup, "icon_star03.png"));

		// The first Back goes from SHOP_PAGE to SHOPS, and the second goes from SHOPS to FOOD.
		Emulator.command(app.backCommand, app, app);
		Emulator.command(app.backCommand, app, app);
		assertEquals(AppConfig.FOOD, app.screen);
		Emulator.press(app, Canvas.DOWN);
		Emulator.press(app, Canvas.FIRE);
		Emulator.settle(app);
		assertArrayEquals(new String[] { "City Hall Cafe" }, (String[]) Emulator.field(app.list, "titles"));
	}

	@Test
	public void iconAndBannerListsScrollNoFurtherThanTheirEnd() {
		ListPanel list = new ListPanel(app);
		list.setBounds(0, 0, app.getWidth(), app.getHeight());
		list.initHeader("Food");
		list.setSubtitle("Noodles");
		String[][] headers = { { "home_fram-food.png", "home_fram-food.png" },
				{ "home_fram-food-w.png", "home_fram-food-w.png" } };
		String[] names = { "Station Noodles", "Harbour Noodles" };
		String[] texts = { "Beef noodles since 1980", "Seafood noodles" };
		// two shops fit the screen, so moving to the last one scrolls nothing
		list.setIconList(headers, new byte[2][], names, texts);
		// Two shops give four focus stops, and each move follows a paint as it would on the
		// device.
		for (int i = 0; i < 4; i++) {
			list.paint();
			list.moveDown();
		}
		// The boxed Integer is compared with a boxed 0.
		assertEquals(0, Emulator.field(list, "scrollY"));

		// below a banner the list scrolls, but the last shop stays under the subtitle bar
		list.setBannerList(null, headers, new byte[2][], names, texts);
		for (int i = 0; i < 5; i++) {
			list.paint();
			list.moveDown();
		}
		list.paint();
		// itemOffsets[5] is taken as the last shop's bottom, which must stay below twice the
		// header background's height.
		int lastBottom = ((int[]) Emulator.field(list, "itemOffsets"))[5];
		assertTrue(lastBottom > 2 * ((Image) Emulator.field(list, "headerBg")).getHeight());
	}

	@Test
	public void pagedViewKeepsItsRowsSubtitleAndCounterOnScreen() throws Exception {
		int width = app.getWidth();
		PagedTextView view = new PagedTextView(app);
		view.setTitle("Food");
		view.setViewport(0, 0, width, app.getHeight());
		Image wide = Emulator.drawWide(view, app);
		// Two rows of two image names, all null.
		String[][] noImages = { { null, null }, { null, null } };

		// an image page has no rows to scroll by
		view.setImageContent(null, noImages, new String[] { "Noodles", "Coffee" });
		view.paint();
		// With no rows, scrolling up must not throw.
		view.scrollUp();

		// a long row that is not highlighted, and a wide counter, stay on the screen
		view.setListContent(noImages, new String[] { "Noodles", Emulator.repeat('x', 100) }, "123", "4567");
		view.paint();
		// Any ink more than 10 pixels past the screen's right edge fails the test.
		assertEquals(0, Emulator.ink(wide, width + 10, 0, width, app.getHeight(), 0xFFFFFF));

		// a subtitle that wraps at its last character draws it on the next line
		int dot = app.font.stringWidth(".");
		// The fewest dots that reach width - 10, rounded up; for example, width 176 with 3-pixel
		// dots gives (166+2)/3 = 56 dots, so the W wraps.
		view.setSubtitledLines(Emulator.repeat('.', (width - 10 + dot - 1) / dot) + "W", new String[] { "Noodles" });
		view.paint();
		int line = app.font.getHeight();
		// The line under the subtitle's first line must hold something other than the 0x101010
		// background.
		assertTrue(Emulator.ink(wide, 0, 24 + line + 1, width, line, 0x101010) > 0);
	}

	@Test
	public void starRuleWithoutAHalfStarAndAboveSixty() {
		MarkupRenderer page = new MarkupRenderer(app);
		// 40 gives 4 full and 2 empty stars for six in all; 67 gives 6 full and 1 half for seven.
		page.buildRatingMarkup("c", "m", "40", "a");
		String markup = (String) Emulator.field(page, "Markup");
		assertEquals(4, count(markup, "icon_star01.png"));
		assertEquals(0, count(markup, "icon_star02.png"));
		assertEquals(2, count(markup, "icon_star03.png"));

		page.buildRatingMarkup("c", "m", "67", "a");
		markup = (String) Emulator.field(page, "Markup");
		assertEquals(6, count(markup, "icon_star01.png"));
		assertEquals(1, count(markup, "icon_star02.png"));
		assertEquals(0, count(markup, "icon_star03.png"));
	}
}
