import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class forms a loading screen.
 * 
 */
final public class LoadingScreen extends Canvas {

	/**
	 * Message displayed in text screen
	 */
	private String message;

	/**
	 * Font for text screen
	 */
	private Font font;

	/**
	 * State of the component: 0 - nothing drawn, 1 - Text message
	 * displayed
	 */
	private int state;

	/**
	 * Creates instance of the LoadingScreen with no message being displayed. Use this option when first
	 * show this component. Use showMessage method to show string message.
	 */
	public LoadingScreen() {
		// In state 0 paint draws nothing until showMessage switches to state 1.
		this.state = 0;
	}

	/**
	 * Creates instance of the LoadingScreen with string message being displayed.
	 * 
	 * @param msg
	 *            String message to be displayed
	 */
	public LoadingScreen(String msg) {
		this.state = 1;
		this.message = msg;
	}

	/**
	 * Displays the given message and repaints the screen.
	 * 
	 * @param str
	 *            The message to display
	 */
	public final void showMessage(String str) {
		this.message = str;
		this.state = 1;

		// repaint only queues a request; the new message appears when the system next calls paint.
		repaint();
	}

	/**
	 * Redraw component on screen
	 * 
	 * @param g
	 *            Graphics object used for redrawing
	 */
	protected final void paint(Graphics g) {
		// this means that the text screen is showing
		if (this.state == 1) {

			// fill the current screen with the white background
			g.setGrayScale(255);
			g.fillRect(0, 0, getWidth(), getHeight());

			// draw the message in black, horizontally centred
			g.setGrayScale(0);
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE);
			// drawn in the font it is measured with
			g.setFont(font);
			// Half the text width is subtracted to centre it, e.g. 240-pixel screen, 100-pixel
			// text: x = 70. The TOP anchor puts the text's top edge, not its middle, at
			// mid-height.
			g.drawString(message, getWidth() / 2 - font.stringWidth(message)
					/ 2, getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);

		} else if (this.state == 4) {
			// state 4 is never set
			{
				g.setGrayScale(255);
				g.fillRect(0, 0, getWidth(), getHeight());

				g.setGrayScale(0);
				g.drawString(null, 0, 1 * getHeight() / 5, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(null, 0, 2 * getHeight() / 5, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(null, 0, 3 * getHeight() / 5, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(null, 0, 4 * getHeight() / 5, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}
}
