import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7 and 8: the help tips, and the warning when the server can't be reached. */
public class HelpAndFailureTest {

	static AppConfig app;

	@BeforeClass
	public static void startWithoutServer() throws Exception {
		app = Emulator.start(false);
	}

	@Test
	public void helpShowsTipsUntilAKeyIsPressed() {
		Emulator.open(app, 4);
		assertNotNull(app.messageBox);
		assertEquals(0xFFBA26, Emulator.field(app.messageBox, "backgroundColor"));
		Emulator.press(app, Canvas.DOWN);
		assertNull(app.messageBox);
	}

	@Test
	public void aFailedServerCallShowsTheGreyWarning() throws Exception {
		Emulator.open(app, 0);
		Emulator.settle(app);
		assertEquals(AppConfig.MENU, app.screen);
		assertNotNull(app.messageBox);
		assertEquals(0x376938, Emulator.field(app.messageBox, "backgroundColor"));
		Emulator.press(app, Canvas.DOWN);
		assertNull(app.messageBox);
	}
}
