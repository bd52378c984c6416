/*
 * Checks three things against an app started with no reachable server: the help message box, how
 * the message box breaks text into rows, and the warning shown when a server call fails. It also
 * checks that NetworkLoader.postForm gives up on an HTTP 500 answer. The app is built once and
 * shared, so each test ends by pressing DOWN to dismiss its box, leaving the next test at the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7 and 8: the help tips, and the warning when the server can't be reached. */
public class HelpAndFailureTest {

	static AppConfig app;

	@BeforeClass
	public static void startWithoutServer() throws Exception {
		// The flag false makes opening an entry that calls the server fail, which
		// aFailedServerCallShowsTheGreyWarning relies on.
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
	public void theBoxHasARowForEachLineBetweenBreaks() {
		// five characters, a break, then a row and five more; and an empty line between two
		int perRow = (app.getWidth() - 60) / app.graphics.getFont().stringWidth("\u6211");
		// The first text should wrap onto a third row; the second text's double break leaves its
		// middle row empty.
		String[] texts = { "Short<tagbr>" + Emulator.repeat('x', perRow + 5), "One<tagbr><tagbr>Two" };
		int line = app.graphics.getFont().getHeight();
		Image screen = (Image) Emulator.field(app, "buffer");
		for (int t = 0; t < texts.length; t++) {
			// A fresh box is made for each text without dismissing the last one, so a single DOWN
			// at the end clears the last box.
			app.messageBox = new MessageBox(app);
			app.messageBox.setBounds(0, 0, app.getWidth(), app.getHeight());
			app.messageBox.setText(texts[t]);
			Emulator.paint(app);
			int[] column = new int[app.getHeight() - 40];
			// Samples one pixel column at x = 20, clear of the text, and counts the rows whose red
			// channel is above 0xC0, which are the rows of the orange box.
			screen.getRGB(column, 0, 1, 20, 0, 1, column.length);
			int top = -1;
			int boxRows = 0;
			for (int y = 0; y < column.length; y++) {
				if ((column[y] >> 16 & 0xFF) > 0xC0) {
					top = top < 0 ? y : top;
					boxRows++;
				}
			}
			// three rows of text, 15 pixels of padding above and below, and the two edge lines
			assertEquals(texts[t], 3 * line + 32, boxRows);
			// the second row (white text on the orange box) is empty in the second text
			int[] secondRow = new int[(app.getWidth() - 60) * line];
			// Starts at top + 16 + line: one edge row, then 15 rows of padding, then the first
			// text row.
			screen.getRGB(secondRow, 0, app.getWidth() - 60, 30, top + 16 + line, app.getWidth() - 60, line);
			boolean written = false;
			for (int i = 0; i < secondRow.length; i++) {
				// White text has a high blue channel while the orange background (0x26) does not,
				// so any such pixel means text was drawn on the second row.
				written |= (secondRow[i] & 0xFF) > 0x80;
			}
			assertEquals(texts[t], t == 0, written);
		}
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

	@Test
	public void aServerErrorAnswersNothingAndTheConnectionIsClosed() throws Exception {
		// Uses a bare socket rather than an HTTP server so the test can see whether the client
		// closes its end after a 500.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// An array, because the lambda can only capture effectively final locals.
		final boolean[] closed = new boolean[1];
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				StringBuilder head = new StringBuilder();
				while (head.indexOf("\r\n\r\n") == -1) {
					head.append((char) in.read());
				}
				String length = head.substring(head.indexOf("Content-Length: ") + 16);
				// Reads the whole posted body first, so the client has finished sending before it
				// gets the error.
				new DataInputStream(in).readFully(new byte[Integer.parseInt(length.substring(0, length.indexOf('\r')))]);
				socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes());
				socket.setSoTimeout(5000);
				// The flag is set only if the client closes within 5 seconds; a timeout throws and
				// leaves it false.
				closed[0] = in.read() == -1;
			} catch (Exception e) {
				// not closed
			}
		});
		peer.start();
		assertNull(new NetworkLoader(app).postForm("http://127.0.0.1:" + server.getLocalPort() + "/", "data={}"));
		// The join comes before the assertion, so the peer has finished writing the flag when it
		// is checked.
		peer.join();
		server.close();
		assertTrue(closed[0]);
	}
}
