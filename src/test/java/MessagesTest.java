import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the messages, the form, and a post. */
public class MessagesTest {

	static AppConfig app;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Emulator.start(true);
	}

	private static void type(String text) throws Exception {
		Emulator.press(app, Canvas.FIRE);
		Emulator.showing(app.editor);
		app.editor.setString(text);
		Emulator.command(app.okCommand, app.editor, app);
		Emulator.showing(app);
	}

	@Test
	public void aPostedMessageIsInTheListThatFollows() throws Exception {
		Emulator.open(app, 3);
		Emulator.settle(app);
		assertEquals(AppConfig.MESSAGES, app.screen);
		String markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("<tagtxt>Mei: the motel coupon worked fine") != -1);

		Emulator.command(app.postCommand, app, app);
		assertEquals(AppConfig.FORM, app.screen);
		type("Ann");
		Emulator.press(app, Canvas.DOWN);
		type("Hello from the test");
		assertArrayEquals(new String[] { "Ann", "Hello from the test", "09" }, app.form.getAllInputs());

		Emulator.command(app.sendCommand, app, app);
		Emulator.settle(app);
		assertEquals(AppConfig.MESSAGES, app.screen);
		markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("<tagtxt>Ann: Hello from the test (09)") != -1);
	}

	@Test
	public void urlEncodeEscapesSpacesReservedCharactersAndChinese() throws Exception {
		assertEquals("a%20b%2Fc%3f%3d%26%2E%c3%a9%e4%b8%ad", NetworkLoader.urlEncode("a b/c?=&.\u00e9\u4e2d"));
	}
}
