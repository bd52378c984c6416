import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: the deals, coupons and news items, opened as pages. */
public class DealsTest {

	static AppConfig app;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Emulator.start(true);
	}

	@Test
	public void opensACouponAndANewsItem() throws Exception {
		// Entry 0 makes openEntry request DEALS on its own thread; settle waits until busy is
		// false again.
		Emulator.open(app, 0);
		Emulator.settle(app);
		assertEquals(AppConfig.DEALS, app.screen);

		// FIRE on focus 0 runs openListItem; the markup checked here comes from the coupon branch,
		// taken when the deal's type is 0.
		Emulator.press(app, Canvas.FIRE);
		assertEquals(AppConfig.DEAL_PAGE, app.screen);
		String markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("MOTEL-2026-A1<imgtagvponcoll>coupon_logo_twmotel.png") != -1);
		assertTrue(markup, markup.indexOf("2026-12-31") != -1);

		Emulator.command(app.backCommand, app, app);
		assertEquals(AppConfig.DEALS, app.screen);
		// At most five presses, so a list whose focus never reaches 1 fails on the assertion
		// instead of looping.
		for (int i = 0; i < 5 && app.list.getFocusIndex() != 1; i++) {
			Emulator.press(app, Canvas.DOWN);
		}
		Emulator.press(app, Canvas.FIRE);
		markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("<tagimg>img<tagtxt>Open every evening from six.") != -1);
		Image picture = (Image) Emulator.field(app.page, "tempImage");
		// the 160x90 picture, scaled to 70% of the 176-pixel headless screen
		assertEquals(123, picture.getWidth());
		// Height is 90*123/160 = 69 with integer division, the same rule scaleImage uses.
		assertEquals(69, picture.getHeight());

		// The first Back goes from DEAL_PAGE to DEALS (screen - 1); the second falls to the menu
		// branch of commandAction.
		Emulator.command(app.backCommand, app, app);
		Emulator.command(app.backCommand, app, app);
		assertEquals(AppConfig.MENU, app.screen);
	}

	@Test
	public void base64DecoderHandlesPaddingAndRefusesBadInput() {
		// Two pad characters leave one byte, one leaves two, and none leaves three.
		assertEquals("A", new String(Base64Decoder.decode("QQ==")));
		assertEquals("AB", new String(Base64Decoder.decode("QUI=")));
		assertEquals("ABC", new String(Base64Decoder.decode("QUJD")));
		// A length that is not a multiple of four, a sign outside the alphabet, and a non-ASCII
		// letter; fail is reached only if decode returns.
		String[] bad = { "QUJ", "QU*D", "QU\u00e9D" };
		for (int i = 0; i < bad.length; i++) {
			try {
				Base64Decoder.decode(bad[i]);
				fail(bad[i]);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}
}
