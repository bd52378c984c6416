/*
 * Runs one app through its life cycle: moving the menu focus, ignoring keys while a new carousel
 * pass is pending, pausing and resuming the MIDlet, and exiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1 and 2: start, menu, pause and resume, exit. */
public class StartTest {

	@Test
	public void menuMovesAndTheMidletPausesResumesAndExits() throws Exception {
		AppConfig app = Emulator.start(false);
		int first = app.menu.getFocusIndex();
		Emulator.press(app, Canvas.RIGHT);
		assertEquals(first + 1, app.menu.getFocusIndex());
		Emulator.press(app, Canvas.LEFT);
		Emulator.press(app, Canvas.LEFT);
		// One step right and two steps left leave focus one place before where it started.
		assertEquals(first - 1, app.menu.getFocusIndex());

		// a key pressed while a new pass of the carousel is pending is ignored until it ends
		app.menu.setPendingItems(new String[][] { { "menu_deals.png", "menu_food.png", "menu_map.png" },
				{ "menu_deals-w.png", "menu_food-w.png", "menu_map-w.png" } }, null);
		// Starting the animation with pending items blocks key input until start() runs the pass
		// and settle lets it finish.
		app.menu.startAnimation();
		int before = app.menu.getFocusIndex();
		Emulator.press(app, Canvas.RIGHT);
		assertEquals(before, app.menu.getFocusIndex());
		app.menu.start();
		Emulator.settle(app);
		assertEquals(1, app.menu.getFocusIndex());

		VponNewuiMidp midlet = (VponNewuiMidp) MIDletBridge.getCurrentMIDlet();
		midlet.pauseApp();
		midlet.startApp();
		Emulator.showing(app);

		app.commandAction(app.exitCommand, app);
		MIDlet now = MIDletBridge.getCurrentMIDlet();
		// After the exit command the bridge no longer holds this MIDlet as the current one.
		assertNotSame(midlet, now);
	}
}
