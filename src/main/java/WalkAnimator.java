/*
 * Animates a walking icon on the owning canvas: the constructor loads three frames and starts a
 * minimum-priority thread. Every 250 ms that thread stores the next frame in the owner's
 * centerIcon and asks the owner to repaint, and it loops forever.
 */
import javax.microedition.lcdui.Image;

public final class WalkAnimator implements Runnable {
    private Image frameA;
    private Image frameB;
    private Image frameC;
    private Image currentFrame;
    private int frameCounter;
    private Thread thread;
    private PoiMapCanvas owner;

    public WalkAnimator(PoiMapCanvas owner) {
        this.owner = owner;

        try {
            this.frameA = Image.createImage("/res/ponbaowalking_02.png");
            this.frameB = Image.createImage("/res/ponbaowalking_03.png");
            this.frameC = Image.createImage("/res/ponbaowalking_01.png");
        } catch (Exception e) {
        }

        this.thread = new Thread(this);
        this.thread.setPriority(Thread.MIN_PRIORITY);
        this.thread.start();
    }

    public final void run() {
        while (true) {
            ++this.frameCounter;
            if (this.frameCounter > 4000) {
                this.frameCounter = 4;
            }

            // frameCounter mod 4 gives the order frameB, frameA, frameC, frameA from the first
            // tick. The counter is reset to 4 after 4000 to stay small, which shows frameA twice
            // in a row at the reset.
            switch (this.frameCounter % 4) {
            case 0:
                this.currentFrame = this.frameA;
                break;
            case 1:
                this.currentFrame = this.frameB;
                break;
            case 2:
                this.currentFrame = this.frameA;
                break;
            case 3:
                this.currentFrame = this.frameC;
            }

            this.owner.centerIcon = this.currentFrame;
            this.owner.repaint();

            try {
                Thread.sleep(250L);
            } catch (Exception e) {
            }
        }
    }
}
