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

	@Test
	public void aServerErrorAnswersNothingAndTheConnectionIsClosed() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final boolean[] closed = new boolean[1];
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				StringBuilder head = new StringBuilder();
				while (head.indexOf("\r\n\r\n") == -1) {
					head.append((char) in.read());
				}
				String length = head.substring(head.indexOf("Content-Length: ") + 16);
				new DataInputStream(in).readFully(new byte[Integer.parseInt(length.substring(0, length.indexOf('\r')))]);
				socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes());
				socket.setSoTimeout(5000);
				closed[0] = in.read() == -1;
			} catch (Exception e) {
				// not closed
			}
		});
		peer.start();
		assertNull(new NetworkLoader(app).postForm("http://127.0.0.1:" + server.getLocalPort() + "/", "data={}"));
		peer.join();
		server.close();
		assertTrue(closed[0]);
	}
}
