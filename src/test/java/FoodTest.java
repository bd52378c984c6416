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

	private static int count(String text, String part) {
		int n = 0;
		for (int at = text.indexOf(part); at != -1; at = text.indexOf(part, at + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void categoryListsItsShopsAndAShopShowsItsRating() throws Exception {
		Emulator.open(app, 1);
		Emulator.settle(app);
		assertEquals(AppConfig.FOOD, app.screen);

		Emulator.press(app, Canvas.FIRE);
		Emulator.settle(app);
		assertEquals(AppConfig.SHOPS, app.screen);
		assertArrayEquals(new String[] { "Station Noodles", "Harbour Noodles" }, (String[]) Emulator.field(app.list, "titles"));
		assertEquals(32, ((Image[]) Emulator.field(app.list, "icons"))[0].getWidth());

		Emulator.press(app, Canvas.FIRE);
		assertEquals(AppConfig.SHOP_PAGE, app.screen);
		String markup = (String) Emulator.field(app.page, "Markup");
		assertEquals(1, count(markup, "<tagtxt>Station Noodles"));
		assertEquals(3, count(markup, "icon_star01.png"));
		assertEquals(1, count(markup, "icon_star02.png"));
		assertEquals(2, count(markup, "icon_star03.png"));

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
		for (int i = 0; i < 4; i++) {
			list.paint();
			list.moveDown();
		}
		assertEquals(0, Emulator.field(list, "scrollY"));

		// below a banner the list scrolls, but the last shop stays under the subtitle bar
		list.setBannerList(null, headers, new byte[2][], names, texts);
		for (int i = 0; i < 5; i++) {
			list.paint();
			list.moveDown();
		}
		list.paint();
		int lastBottom = ((int[]) Emulator.field(list, "itemOffsets"))[5];
		assertTrue(lastBottom > 2 * ((Image) Emulator.field(list, "headerBg")).getHeight());
	}

	@Test
	public void starRuleWithoutAHalfStarAndAboveSixty() {
		MarkupRenderer page = new MarkupRenderer(app);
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
