import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the application.
 * 
 * <BR>
 * The class extends from javax.microedition.midlet.MIDlet which provides the protocol between an
 * application manager and the MIDlet, by which the MIDlet's state can be controlled. The possible
 * states are: Paused, Active and Destroyed. Four methods in this class are usually overridden in a MIDlet
 * subclass to indicate requests to the MIDlet by the application manager.
 * <BR/>
 */
public class VponNewuiMidp extends MIDlet {

	/** the display of this MIDlet */
	private Display display;

	/**
	 * Static, so the flag is shared by every instance of this class; only pauseApp writes it, and
	 * it is never reset to false.
	 */
	private static boolean paused = false;

	/**
	 * startApp is called when the MIDlet is started. It is called to indicate that the MIDlet has entered
	 * the Active state.
	 * 
	 * The application is only set up on the first start; once the MIDlet has been paused, later calls
	 * do nothing.
	 */
	public void startApp() {

		// After any pause, resuming skips setup, so the existing display and AppConfig are kept
		// rather than a second AppConfig being built.
		if (!paused) {

			display = Display.getDisplay(this);

			new AppConfig(this, display);
		}

	}

	/**
	 * called to indicate that the MIDlet has entered the Paused state.
	 */
	public void pauseApp() {
		paused = true;
	}

	/**
	 * called to indicate that the MIDlet is entering the Destroyed state. Nothing is cleaned up here.
	 * 
	 * @param unconditional
	 *            #true if the MIDlet is to be unconditionally destroyed.#false if the MIDlet can request
	 *            not to be destroyed.
	 */
	public void destroyApp(boolean unconditional) {

	}

	/**
	 * Destroys the MIDlet and notifies the application manager that it has entered the Destroyed state.
	 */
	public void exitMIDlet() {
		// destroyApp runs first so its work is done before the application manager is told the
		// MIDlet is destroyed.
		destroyApp(true);
		notifyDestroyed();
	}

}
