import javax.microedition.lcdui.Image;

/**
 * Cycles through the frames of the "loading" animation and repaints the owner.
 */
public final class LoadingAnimation implements Runnable {

	private Image frame0;

	private Image frame1;

	private Image frame2;

	private Image frame3;

	private Image currentFrame;

	private int frameIndex;

	private Thread animThread;

	private AppConfig owner;

	private boolean running;

	public LoadingAnimation(AppConfig parent) {
		owner = parent;

		try {
			// load the loading animation frames
			this.currentFrame = Image.createImage("/res/loading01.png");
			// A failed load leaves this frame and every later one null, and run() can then hand
			// out null frames.
			frame0 = Image.createImage("/res/loading01.png");
			frame1 = Image.createImage("/res/loading02.png");
			frame2 = Image.createImage("/res/loading03.png");
			frame3 = Image.createImage("/res/loading04.png");

		} catch (Exception e) {
			// Ignore any exception. One possible exception is an out of memory exception
		}
	}

	/**
	 * Starts the animation thread
	 */
	public final void start() {
		this.running = true;
		animThread = new Thread(this);
		animThread.start();
	}

	/**
	 * Stops the animation
	 */
	public final void stop() {
		// Only clears the flag; the thread finishes its current pass and exits within about 250
		// ms.
		this.running = false;
	}

	/**
	 * Advances the frame every 250 ms and repaints the owner while running
	 */
	public final void run() {
		while (running) {
			frameIndex++;
			// Keeps the counter bounded; 4001 drops to 4, and 4 % 4 == 0 selects frame0, as 4000
			// did.
			if (frameIndex > 4000) {
				frameIndex = 4;
			}
			switch (frameIndex % 4) {
			case 0:
				currentFrame = frame0;
				break;
			case 1:
				currentFrame = frame1;
				break;
			case 2:
				currentFrame = frame2;
				break;
			case 3:
				currentFrame = frame3;
				break;

			}
			owner.repaint();
			try {
				Thread.sleep(250);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns the frame to be drawn
	 */
	public final Image getCurrentFrame() {
		return currentFrame;
	}
}
