/*
 * Covers the message board and the page renderers. One test posts a message through the form and
 * finds it in the list that comes back. The others render pages directly: laying out the message
 * list after another page, a page with a missing icon or a long text, text rows staying within the
 * screen width, and NetworkLoader.urlEncode. The helper type edits the focused form field: FIRE
 * opens the editor, the text is set, and OK returns to the app canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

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
		// Entry 3 is the message board, and settle waits for its list to load.
		Emulator.open(app, 3);
		Emulator.settle(app);
		assertEquals(AppConfig.MESSAGES, app.screen);
		String markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("<tagtxt>Mei: the motel coupon worked fine") != -1);

		Emulator.command(app.postCommand, app, app);
		assertEquals(AppConfig.FORM, app.screen);
		type("Ann");
		// DOWN moves focus from the name field to the message field.
		Emulator.press(app, Canvas.DOWN);
		type("Hello from the test");
		// The third input, the mobile field, already holds 09 without being typed.
		assertArrayEquals(new String[] { "Ann", "Hello from the test", "09" }, app.form.getAllInputs());

		Emulator.command(app.sendCommand, app, app);
		Emulator.settle(app);
		assertEquals(AppConfig.MESSAGES, app.screen);
		markup = (String) Emulator.field(app.page, "Markup");
		assertTrue(markup, markup.indexOf("<tagtxt>Ann: Hello from the test (09)") != -1);
	}

	@Test
	public void theMessageListIsLaidOutTheSameAfterAnotherPage() {
		MarkupRenderer fresh = new MarkupRenderer(app);
		MarkupRenderer used = new MarkupRenderer(app);
		used.setArea(0, 0, app.getWidth(), app.getHeight());
		used.loadHeader("Food");
		// Renders a rating page first, so any layout state left over from it would change the
		// height of the message list below.
		used.buildRatingMarkup("Noodles", "Station Noodles", "35", "3 Zhongxiao West Road");
		used.render();
		MarkupRenderer[] pages = { fresh, used };
		for (int i = 0; i < pages.length; i++) {
			pages[i].setArea(0, 0, app.getWidth(), app.getHeight());
			pages[i].loadHeader("Messages");
			pages[i].buildTextList(new String[] { "2026-12-01 09:30:00" }, new String[] { "Mei: hello" });
			pages[i].render();
		}
		assertEquals(Emulator.field(fresh, "totalHeight"), Emulator.field(used, "totalHeight"));
	}

	@Test
	public void aPageWithoutFieldsEndingInTextOrMissingAnIconPaintsAndScrolls() {
		RichTextPage page = new RichTextPage(app);
		page.loadHeader("Help");
		page.setBounds(0, 0, app.getWidth(), app.getHeight());
		page.setText("<tagico>missing.png<tagtxt>Please fill in the fields below");
		page.paint();

		page.setText("<tagtxt>" + Emulator.repeat('x', 600));
		page.paint();
		page.scrollDown();
		// A single scroll moves the content up by 50 pixels, which happens here because 600
		// characters are taller than the page.
		assertEquals(-50, Emulator.field(page, "scrollOffset"));
	}

	@Test
	public void textRowsStayOnThePageBesideItemsAndAtTheMargin() throws Exception {
		int width = app.getWidth();
		RichTextPage page = new RichTextPage(app);
		page.loadHeader("Post a message");
		page.setBounds(0, 0, width, app.getHeight());
		// Draws the page onto a canvas wider than the screen, so anything painted past the right
		// edge can be detected.
		Image wide = Emulator.drawWide(page, app);
		String[] texts = { "<tagicoctn>logo100-25_ipeen.png<tagtxt>" + Emulator.repeat('x', 60),
				"<tagico>noicon.png<tagtxh>" + Emulator.repeat('\u6211', 40),
				"<tagimg>icon_vpon_code.png<tagtxh>" + Emulator.repeat('\u6211', 30) };
		for (int i = 0; i < texts.length; i++) {
			wide.getGraphics().fillRect(0, 0, wide.getWidth(), wide.getHeight());
			page.setText(texts[i]);
			page.paint();
			// Nothing may be inked right of the screen width below the top 24 rows, whether the
			// text sits beside a centred logo, a missing icon or an image.
			assertEquals(texts[i], 0, Emulator.ink(wide, width, 24, width, app.getHeight() - 24, 0));
		}
	}

	@Test
	public void urlEncodeEscapesSpacesReservedCharactersAndChinese() throws Exception {
		// The space becomes %20, each reserved character is escaped, é becomes two UTF-8 bytes and
		// the Chinese character three, with the hex letters in exactly the case urlEncode writes
		// them.
		assertEquals("a%20b%2Fc%3f%3d%26%2E%c3%a9%e4%b8%ad", NetworkLoader.urlEncode("a b/c?=&.\u00e9\u4e2d"));
	}
}
