/*
 * Draws a scrollable list of text rows under a tiled header bar, with one highlighted row,
 * optional icons beside each row and a scrollbar. Each content setter stores the rows, picks a
 * drawing mode and resets the selection. paint then lays out the first page of rows, records each
 * row's top in lineOffsets and sums totalContentHeight. scrollUp and scrollDown move the selection
 * and shift scrollOffset from those recorded values, so a paint must follow each content change
 * before any scrolling. A highlighted row too long to fit starts a thread running this object's
 * run loop, which steps charOffset and repaints so the text slides sideways.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The marquee thread started by startScrolling and the painting thread both read and write
 * charOffset, textX, overflow and scrolling.
 */
public final class PagedTextView implements Runnable {
    private Graphics graphics;
    /**
     * Supplies the screen width, the Graphics that paint draws into, the header font and the
     * repaint call.
     */
    private AppConfig canvas;
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Right edge used to right-align the current/total counter in the header.
     */
    private int rightX;
    private int viewHeight;
    private int highlightTop;
    private int highlightBottom;
    /**
     * Number of characters the highlighted row is shifted left by the marquee; it is added to each
     * character index while that row is drawn.
     */
    private int charOffset;
    private int charWidth;
    /**
     * Running x of the next character in the highlighted row, and in every row in mode 1.
     */
    private int textX;
    /**
     * Running x for non-highlighted rows in paintLinesWithImages, kept apart from textX so the
     * marquee position is not disturbed.
     */
    private int textXAlt;
    private int lineX;
    private int lineY;
    private int lineHeight;
    /**
     * 1-based first row of the current page; rows firstLine - 1 through lastLine - 1 of lines are
     * drawn.
     */
    private int firstLine;
    private int lastLine;
    private int totalLines;
    private int pageCount;
    private int currentPage;
    /**
     * 0 and 4 draw rows with icons (0 also adds a shaded band with headerText), 1 plain rows with
     * a scrollbar, 2 no rows, 3 a wrapped subtitle followed by rows.
     */
    private int mode;
    private String pageInfo;
    private String currentLabel;
    private String totalLabel;
    private String title;
    private String headerText;
    private String subtitle;
    private Image headerLeftImage;
    private Image headerBgImage;
    private int contentWidth;
    private String[] lines;
    /**
     * Index into lines of the highlighted row; in mode 2 it runs one ahead, see getCurrentIndex.
     */
    private int currentIndex;
    /**
     * Vertical shift applied to every row, kept at 0 or below; rows move up as it decreases.
     */
    private int scrollOffset;
    /**
     * Sum of lineHeight + 1 over the non-highlighted rows drawn in the last paint; both the
     * scrollbar and scrollDown depend on it.
     */
    private int totalContentHeight;
    /**
     * lineOffsets[k] is row k's top y as of the last paint, so lineOffsets[k + 1] - lineOffsets[k]
     * is one row step.
     */
    private int[] lineOffsets;
    private int lineCount;
    /**
     * Set when drawing the highlighted row runs past its last character; run uses it to wrap the
     * marquee back to the start.
     */
    private boolean overflow;
    /**
     * Horizontal space reserved for a row icon.
     */
    private int imageMargin;
    private int limitWithImages;
    private int limitRightImage;
    private int limitPlain;
    /**
     * lineImages[0][i] is drawn left of row i and lineImages[1][i] right of it; null means that
     * side has no icon.
     */
    private Image[][] lineImages;
    private Thread thread;
    private boolean scrolling;

    public PagedTextView(AppConfig canvas) {
        this.currentLabel = "";
        this.totalLabel = "";
        this.title = "";
        this.pageInfo = "";
        this.subtitle = "";
        this.charOffset = 0;
        this.imageMargin = 25;
        this.canvas = canvas;
    }

    /**
     * Stores the title and loads the two header images whose sizes drive the whole layout; paint
     * uses them in every mode, so this must run before the first paint.
     */
    public final void setTitle(String titleText) {
        this.title = titleText;
        try {
            Image.createImage("/res/hand.png");
            this.headerLeftImage = Image.createImage("/res/header_left.png");
            this.headerBgImage = Image.createImage("/res/header_bg.png");
        } catch (Exception e) {
        }
    }

    // Pages hold 800 lines each.
    private void computePages() {
        this.totalLines = this.lines.length;
        // Ceiling division: 1700 lines give 1700 / 800 = 2, plus one for the remainder of 100, so
        // 3 pages; 0 lines give 0 pages.
        this.pageCount = this.totalLines / 800;
        if (this.totalLines % 800 != 0) {
            ++this.pageCount;
        }

        // Nothing in this class changes currentPage afterwards, so only the first page, rows 1 to
        // at most 800, is ever drawn.
        this.currentPage = 1;
        this.firstLine = 1;
        if (this.currentPage < this.pageCount) {
            this.lastLine = this.firstLine + 799;
        } else {
            // Single or last page: with 500 lines lastLine is 500; with no lines it is 0, and no
            // rows are drawn.
            this.lastLine = this.totalLines;
        }

        // For 1700 lines this is "1/3".
        this.pageInfo = this.currentPage + "/" + this.pageCount;
    }

    /**
     * Mode 0: rows with optional icons, overlaid by a shaded band that carries headerText.
     * imageNames needs two rows, left and right icon names, each at least as long as the drawn
     * rows, because paintLinesWithImages reads both entries for every line.
     */
    public final void setPagedContent(String[][] imageNames, String[] lines, String currentLabel, String totalLabel) {
        this.mode = 0;
        this.currentIndex = 0;
        this.scrollOffset = 0;
        this.pageInfo = null;
        this.scrolling = false;
        this.currentLabel = currentLabel;
        this.totalLabel = totalLabel;
        this.loadLineImages(imageNames);
        // 8 px of horizontal padding. width is only set by setViewport, so calling a setter before
        // it leaves contentWidth at -8.
        this.contentWidth = this.width - 4 - 4;
        this.lineCount = lines.length;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Same as setPagedContent but in mode 4, which starts rows directly under the header and draws
     * no shaded band.
     */
    public final void setListContent(String[][] imageNames, String[] lines, String currentLabel, String totalLabel) {
        this.mode = 4;
        this.currentIndex = 0;
        this.scrollOffset = 0;
        this.pageInfo = null;
        this.scrolling = false;
        this.currentLabel = currentLabel;
        this.totalLabel = totalLabel;
        this.loadLineImages(imageNames);
        this.contentWidth = this.width - 4 - 4;
        this.lineCount = lines.length;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Mode 2 draws no rows. currentIndex starts at 1 because getCurrentIndex subtracts one in this
     * mode and so reports 0 at first. A totalLabel of "1" hides the header counter.
     */
    public final void setImageContent(byte[] imageBytes, String[][] imageNames, String[] lines) {
        this.mode = 2;
        this.currentIndex = 1;
        this.scrollOffset = 0;
        this.pageInfo = null;
        this.scrolling = false;
        this.totalLabel = "1";

        try {
            Image.createImage(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
        }

        this.loadLineImages(imageNames);
        this.contentWidth = this.width - 4 - 4;
        // One extra slot: 5 lines give lineCount 6, so scrollDown can reach currentIndex 5, which
        // is reported as 4.
        this.lineCount = lines.length + 1;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Like setImageContent, but the header shows currentLabel/totalLabel unless totalLabel is "1".
     */
    public final void setImageContentWithLabels(byte[] imageBytes, String[][] imageNames, String[] lines, String currentLabel, String totalLabel) {
        this.mode = 2;
        this.currentIndex = 1;
        this.scrollOffset = 0;
        this.pageInfo = null;
        this.scrolling = false;
        this.currentLabel = currentLabel;
        this.totalLabel = totalLabel;

        try {
            Image.createImage(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
        }

        this.loadLineImages(imageNames);
        this.contentWidth = this.width - 4 - 4;
        this.lineCount = lines.length + 1;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Mode 1: plain rows without icons. lineImages keeps whatever a previous setter loaded, since
     * this mode never reads it, and both labels set to "1" hide the counter.
     */
    public final void setPlainLines(String[] lines) {
        this.mode = 1;
        this.currentIndex = 0;
        this.scrollOffset = 0;
        this.pageInfo = "";
        this.scrolling = false;
        this.currentLabel = "1";
        this.totalLabel = "1";
        this.contentWidth = this.width - 4 - 4;
        this.lineCount = lines.length;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Mode 3: a subtitle is wrapped above the rows. The counter labels are left as the previous
     * setter set them, so that counter still shows.
     */
    public final void setSubtitledLines(String subtitleText, String[] lines) {
        this.mode = 3;
        this.currentIndex = 0;
        this.scrollOffset = 0;
        this.pageInfo = null;
        this.scrolling = false;
        this.contentWidth = this.width - 4 - 4;
        this.lineCount = lines.length;
        this.subtitle = subtitleText;
        this.lines = lines;
        this.computePages();
    }

    /**
     * Must run before any content setter and before paint: it fixes width, from which contentWidth
     * is derived, and takes the canvas's Graphics, which paint draws into.
     */
    public final void setViewport(int x, int y, int rightEdge, int viewHeight) {
        this.originX = 0;
        this.originY = 0;
        this.rightX = rightEdge;
        this.viewHeight = viewHeight;
        this.width = this.canvas.getWidth();
        this.height = viewHeight;
        this.graphics = this.canvas.graphics;
    }

    /**
     * Clears the view, draws the rows for the current mode, then draws the header last so it
     * covers any rows that a negative scrollOffset has moved up under it.
     */
    public final void paint() {
        this.graphics.setColor(0x101010);
        this.graphics.fillRect(this.originX, this.originY, this.width, this.height);
        int i;
        int shadeStep;
        int shade;
        int offset;
        int charIndex;
        int col;
        int charWidth;
        int drawn;
        int lineSlot;
        switch (this.mode) {
        case 0:
            this.paintLinesWithImages();
            i = 0;
            // a step of 3 on each channel
            shadeStep = 0x030303;

            // The band's 22 lines run from y 24 to 45 over the rows already drawn. The shade
            // starts at 0x747474 and is held at 0x404040 from the 19th line on, since 119 - 3 * 19
            // = 62 falls below 64.
            for (shade = 0x777777; i < 22; ++i) {
                if ((shade -= shadeStep) < 0x404040) {
                    shade = 0x404040;
                }

                this.graphics.setColor(shade);
                this.graphics.drawLine(0, i + 24, 0 + this.width, i + 24);
            }

            this.graphics.setColor(0xFFFFFF);
            // The x position is the text's own width as measured by the canvas.
            this.graphics.drawString(this.headerText, this.canvas.textWidth(this.headerText), 26, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            // Width of one wide CJK glyph, the unit used to count how many characters fit in a
            // row.
            charWidth = this.graphics.getFont().stringWidth("我");
            // Rows start just under the header and are moved up by a negative scrollOffset.
            this.lineY = this.headerBgImage.getHeight() + this.scrollOffset;
            this.lineX = 1;
            this.totalContentHeight = 0;
            // Maximum characters per row: with contentWidth 232 and a 16 px glyph, (232 - 2) / 16
            // = 14.
            this.limitPlain = (this.contentWidth - 2) / charWidth;
            // Rebuilt on every paint: slot 0 holds the first row's top, and each loop pass fills
            // the next slot with the following row's top.
            this.lineOffsets = new int[this.lineCount + 1];
            this.lineOffsets[0] = this.lineY;
            lineSlot = 1;
            this.computeLineHeight();

            for (i = this.firstLine - 1; i < this.lastLine; ++i) {
                if (this.currentIndex == i) {
                    this.highlightTop = this.lineY;
                    this.highlightBottom = this.lineY + this.lineHeight;
                    // Same step on each color channel for the gradient.
                    shadeStep = 55 / this.lineHeight + 1;
                    // Packs the step into all three channels. lineHeight 30 gives 55 / 30 + 1 = 2,
                    // packed as 0x020202, so the lines shade down from 0x757575 and hold at
                    // 0x404040 from the 28th line.
                    shadeStep = (((shadeStep << 8) + shadeStep) << 8) + shadeStep;
                    shade = 0x777777;

                    for (offset = 0; offset < this.lineHeight; ++offset) {
                        if ((shade -= shadeStep) < 0x404040) {
                            shade = 0x404040;
                        }

                        this.graphics.setColor(shade);
                        this.graphics.drawLine(this.lineX, this.lineY + offset, this.lineX + this.contentWidth, this.lineY + offset);
                    }

                    this.graphics.setColor(0xFFFFFF);
                    drawn = 0;
                    this.textX = 0;

                    for (charIndex = 0; charIndex < this.lines[i].length(); ++charIndex) {
                        // Once limitPlain characters are drawn, each remaining character calls
                        // startScrolling instead of being drawn; repeated calls are absorbed
                        // there.
                        if (drawn >= this.limitPlain) {
                            this.startScrolling();
                        } else {
                            // Outside a marquee the row always begins at its first character.
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                // charOffset shifts the visible window. When charIndex +
                                // charOffset passes the end, charAt throws, and overflow tells run
                                // to wrap.
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(charIndex + this.charOffset)), this.lineX + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(charIndex + this.charOffset)));
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                } else {
                    // Non-highlighted rows get a black background and tan text, cut off at
                    // limitPlain with no marquee.
                    this.graphics.setColor(0);
                    this.graphics.fillRect(this.lineX, this.lineY, this.contentWidth, this.lineHeight);
                    drawn = 0;
                    this.textX = 0;
                    this.graphics.setColor(0xBB9C70);

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitPlain) {
                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col)));
                                ++drawn;
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Only non-highlighted rows add to totalContentHeight.
                    this.totalContentHeight += this.lineHeight + 1;
                }

                this.lineX = 1;
                // A 1 px gap separates rows, so each row step is lineHeight + 1.
                this.lineY += this.lineHeight + 1;
                this.lineOffsets[lineSlot] = this.lineY;
                ++lineSlot;
            }

            // Skipped when nothing was summed, which also keeps the divisions below from dividing
            // by zero.
            if (this.totalContentHeight != 0) {
                this.graphics.setColor(0x222222);
                this.graphics.fillRect(this.width - 4, this.headerBgImage.getHeight(), 4, this.totalContentHeight);
                // Thumb height is the visible height squared over the content height: viewHeight
                // 300 with a 30 px header leaves 270, and with 620 px of content 270 * 270 / 620 =
                // 117.
                int barHeight = (this.viewHeight - this.headerBgImage.getHeight()) * (this.viewHeight - this.headerBgImage.getHeight()) / this.totalContentHeight;
                this.graphics.setColor(0x4D4D4D);
                // The thumb position scales the scroll distance the same way: scrollOffset -124
                // gives 124 * 270 / 620 = 54 px below the header.
                int barTop = Math.abs(this.scrollOffset) * (this.viewHeight - this.headerBgImage.getHeight()) / this.totalContentHeight;
                this.graphics.fillRect(this.width - 4, this.headerBgImage.getHeight() + barTop, 4, barHeight);
            }
            break;
        case 2:
            // no rows are drawn, so scrollUp and scrollDown find no offsets to scroll by
            this.lineOffsets = new int[this.lineCount + 1];
            break;
        default:
            break;
        case 3:
            charWidth = this.graphics.getFont().stringWidth("我");
            this.lineY = this.headerBgImage.getHeight() + this.scrollOffset;
            this.lineX = 1;
            this.totalContentHeight = 0;
            this.limitPlain = (this.contentWidth - 2) / charWidth;
            this.lineOffsets = new int[this.lineCount + 1];
            this.lineOffsets[0] = this.lineY;
            lineSlot = 1;
            this.computeLineHeight();
            // Rows are 10 px shorter here: 20 px for fonts up to 20 px, otherwise exactly the font
            // height.
            this.lineHeight -= 10;
            this.textX = 0;
            this.graphics.setColor(0x808080);

            for (i = 0; i < this.subtitle.length(); ++i) {
                // The subtitle is drawn in gray, one character at a time, and wraps once textX
                // reaches contentWidth - 2; contentWidth must exceed 2 or this loop keeps wrapping
                // without drawing.
                if (this.textX < this.contentWidth - 2) {
                    this.graphics.drawString(String.valueOf(this.subtitle.charAt(i)), this.lineX + this.textX, this.lineY, Graphics.TOP | Graphics.LEFT);
                    this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.subtitle.charAt(i)));
                } else {
                    // the same character starts the next line
                    --i;
                    this.textX = 0;
                    this.lineY += this.graphics.getFont().getHeight() + 1;
                }
            }

            // Moves below the subtitle's last line before the rows begin.
            this.lineY += this.graphics.getFont().getHeight() + 1;
            this.textX = 0;

            for (i = this.firstLine - 1; i < this.lastLine; ++i) {
                if (this.currentIndex == i) {
                    this.highlightTop = this.lineY;
                    this.highlightBottom = this.lineY + this.lineHeight;
                    shadeStep = 55 / this.lineHeight + 1;
                    shadeStep = (((shadeStep << 8) + shadeStep) << 8) + shadeStep;
                    shade = 0x777777;

                    for (offset = 0; offset < this.lineHeight; ++offset) {
                        if ((shade -= shadeStep) < 0x404040) {
                            shade = 0x404040;
                        }

                        this.graphics.setColor(shade);
                        this.graphics.drawLine(this.lineX, this.lineY + offset, this.lineX + this.contentWidth, this.lineY + offset);
                    }

                    this.graphics.setColor(0xFFFFFF);
                    drawn = 0;

                    for (charIndex = 0; charIndex < this.lines[i].length(); ++charIndex) {
                        if (drawn >= this.limitPlain) {
                            this.startScrolling();
                        } else {
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                // Unlike mode 1, characters sit at a fixed pitch of one glyph
                                // width and at the row's top edge rather than 5 px down.
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(charIndex + this.charOffset)), this.lineX + drawn * charWidth, this.lineY, Graphics.TOP | Graphics.LEFT);
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                } else {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(this.lineX, this.lineY, this.contentWidth, this.lineHeight);
                    drawn = 0;
                    this.graphics.setColor(0xBB9C70);

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitPlain) {
                            // No try is needed here: col stays inside the string because
                            // charOffset is not added.
                            this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + drawn * charWidth, this.lineY, Graphics.TOP | Graphics.LEFT);
                            ++drawn;
                        }
                    }

                    this.totalContentHeight += this.lineHeight + 1;
                }

                this.lineX = 1;
                this.lineY += this.lineHeight + 1;
                this.lineOffsets[lineSlot] = this.lineY;
                ++lineSlot;
            }
            // Mode 3 draws no scrollbar, but totalContentHeight is still summed for scrollDown.
            break;
        case 4:
            this.paintLinesWithImages();
        }

        // The left header piece goes at the origin, then the background tile repeats to its right.
        this.graphics.drawImage(this.headerLeftImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);

        // Tiling starts where the left piece ends; the last tile may extend past width.
        for (offset = this.headerLeftImage.getWidth(); offset < this.width; offset += this.headerBgImage.getWidth()) {
            this.graphics.drawImage(this.headerBgImage, offset, this.originY, Graphics.TOP | Graphics.LEFT);
        }

        this.graphics.setColor(0xFFAE00);
        // The title is centred vertically in the header: a header height of 30 and a font height
        // of 16 give y = 15 - 8 = 7.
        this.graphics.drawString(this.title, this.headerLeftImage.getWidth(), this.headerBgImage.getHeight() / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

        try {
            // A totalLabel of "1" hides the counter; a null label throws inside the try, which
            // also skips it.
            if (!this.totalLabel.equals("1")) {
                String counter = this.currentLabel + "/" + this.totalLabel;
                // Right-aligned so the counter ends 10 px left of rightX.
                this.graphics.drawString(counter, this.rightX - this.canvas.font.stringWidth(counter) - 10, this.headerBgImage.getHeight() / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }

    }

    // Marquee-scrolls the highlighted line one character at a time.
    public final void run() {
        // Each new marquee starts from the row's first character.
        this.charOffset = 0;
        this.charWidth = this.graphics.getFont().stringWidth("我");

        try {
            // Holds the row still for 2 s before it starts moving.
            Thread.sleep(2000L);
        } catch (Exception e) {
        }

        try {
            while (this.scrolling) {
                // After paint has run off the end of the row and the offset has covered the whole
                // string, -1 plus the increment below restarts at offset 0.
                if (this.overflow && this.charOffset >= this.lines[this.currentIndex].length()) {
                    this.charOffset = -1;
                    this.textX = 0;
                    this.overflow = false;
                }

                // Advances one character per 500 ms tick; paint reads charOffset on the repaint.
                ++this.charOffset;
                this.textX += this.charWidth;
                this.canvas.repaint();

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
            }

            // Cleared when scrolling stops so the next startScrolling creates a fresh Thread,
            // since a Java Thread object cannot be started twice.
            this.thread = null;
        } catch (Exception e) {
        }

    }

    /**
     * Called from paint for every character beyond a row's limit, often many times per paint.
     * While the thread is running, start throws IllegalThreadStateException, which is caught, so
     * the running marquee is not duplicated.
     */
    private void startScrolling() {
        this.scrolling = true;
        if (this.thread == null) {
            this.thread = new Thread(this);
        }

        try {
            this.thread.start();
        } catch (Exception e) {
        }

    }

    /**
     * Text drawn over the shaded band in mode 0.
     */
    public final void setHeaderText(String text) {
        this.headerText = text;
    }

    /**
     * Lays out rows for modes 0 and 4 as paint does for mode 1, but reserves imageMargin for rows
     * that have icons and draws each row's icons after its text.
     */
    private void paintLinesWithImages() {
        int charWidth = this.graphics.getFont().stringWidth("我");
        // Mode 4 starts rows just under the header; mode 0 starts them one more header height
        // down.
        if (this.mode == 4) {
            this.lineY = this.headerBgImage.getHeight() + this.scrollOffset;
        } else {
            this.lineY = 2 * this.headerBgImage.getHeight() + this.scrollOffset;
        }

        this.lineX = 1;
        this.totalContentHeight = 0;
        // Per-row character caps: with contentWidth 232 and a 16 px glyph, limitWithImages is 204
        // / 16 = 12, limitRightImage 203 / 16 = 12 and limitPlain 230 / 16 = 14.
        this.limitWithImages = (this.contentWidth - 3 - this.imageMargin) / charWidth;
        this.limitRightImage = (this.contentWidth - 4 - this.imageMargin) / charWidth;
        this.limitPlain = (this.contentWidth - 2) / charWidth;
        this.lineOffsets = new int[this.lineCount + 1];
        this.lineOffsets[0] = this.lineY;
        int lineSlot = 1;
        this.computeLineHeight();

        int shadeStep;
        int offset;
        int shade;
        int drawn;
        int col;
        int i;
        for (i = this.firstLine - 1; i < this.lastLine; ++i) {
            if (this.currentIndex == i) {
                this.highlightTop = this.lineY;
                this.highlightBottom = this.lineY + this.lineHeight;
                shadeStep = 55 / this.lineHeight + 1;
                shadeStep = (((shadeStep << 8) + shadeStep) << 8) + shadeStep;
                shade = 0x777777;

                for (offset = 0; offset < this.lineHeight; ++offset) {
                    if ((shade -= shadeStep) < 0x404040) {
                        shade = 0x404040;
                    }

                    this.graphics.setColor(shade);
                    this.graphics.drawLine(this.lineX, this.lineY + offset, this.lineX + this.contentWidth, this.lineY + offset);
                }

                this.graphics.setColor(0xFFFFFF);
                drawn = 0;
                // The four conditions below test which icons row i has, so exactly one branch
                // runs; lineImages must have two rows reaching index i.
                if (this.lineImages[0][i] != null && this.lineImages[1][i] != null) {
                    // Text begins 10 px in, after the icon margin: x = 1 + 25 + 10 = 36.
                    this.textX = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        // The marquee starts only when the character cap is reached and the text
                        // has also passed contentWidth - 35, e.g. 197 for contentWidth 232; until
                        // then characters keep being drawn.
                        if (drawn >= this.limitWithImages && this.textX > this.contentWidth - 10 - this.imageMargin) {
                            this.startScrolling();
                        } else {
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col + this.charOffset)), this.lineX + this.imageMargin + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col + this.charOffset)));
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] != null && this.lineImages[1][i] == null) {
                    this.textX = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn >= this.limitWithImages && this.textX > this.contentWidth - 10 - this.imageMargin) {
                            this.startScrolling();
                        } else {
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col + this.charOffset)), this.lineX + this.imageMargin + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col + this.charOffset)));
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] == null && this.lineImages[1][i] != null) {
                    this.textX = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn >= this.limitWithImages && this.textX > this.contentWidth - 10 - this.imageMargin) {
                            this.startScrolling();
                        } else {
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col + this.charOffset)), this.lineX + this.imageMargin + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col + this.charOffset)));
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] == null && this.lineImages[1][i] == null) {
                    this.textX = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        // With no icons the cap is limitPlain, but the width test still subtracts
                        // imageMargin.
                        if (drawn >= this.limitPlain && this.textX > this.contentWidth - 10 - this.imageMargin) {
                            this.startScrolling();
                        } else {
                            if (!this.scrolling) {
                                this.charOffset = 0;
                            }

                            try {
                                // No icon margin here, so text starts at x = 1 + 10 = 11.
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col + this.charOffset)), this.lineX + this.textX, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col + this.charOffset)));
                                ++drawn;
                            } catch (Exception e) {
                                this.overflow = true;
                            }
                        }
                    }
                }
            } else {
                // Non-highlighted rows never slide. Their text is cut at a cap chosen by which
                // icons the row has.
                this.graphics.setColor(0);
                this.graphics.fillRect(this.lineX, this.lineY, this.contentWidth, this.lineHeight);
                this.graphics.setColor(0xBB9C70);
                drawn = 0;
                if (this.lineImages[0][i] != null && this.lineImages[1][i] != null) {
                    this.textXAlt = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitWithImages) {
                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + this.imageMargin + this.textXAlt, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textXAlt += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col)));
                                ++drawn;
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] != null && this.lineImages[1][i] == null) {
                    this.textXAlt = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitRightImage) {
                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + this.imageMargin + this.textXAlt, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textXAlt += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col)));
                                ++drawn;
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] == null && this.lineImages[1][i] != null) {
                    this.textXAlt = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitRightImage) {
                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + this.imageMargin + this.textXAlt, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textXAlt += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col)));
                                ++drawn;
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                if (this.lineImages[0][i] == null && this.lineImages[1][i] == null) {
                    this.textXAlt = 10;

                    for (col = 0; col < this.lines[i].length(); ++col) {
                        if (drawn < this.limitPlain) {
                            try {
                                this.graphics.drawString(String.valueOf(this.lines[i].charAt(col)), this.lineX + this.textXAlt, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
                                this.textXAlt += this.graphics.getFont().stringWidth(String.valueOf(this.lines[i].charAt(col)));
                                ++drawn;
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                this.totalContentHeight += this.lineHeight + 1;
            }

            // Icons are drawn after the text so they sit on top of it: the left one at x 6 and the
            // right one at lineX + contentWidth - 1 - imageMargin, e.g. 1 + 232 - 1 - 25 = 207.
            if (this.lineImages[0][i] != null) {
                this.graphics.drawImage(this.lineImages[0][i], this.lineX + 5, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
            }

            if (this.lineImages[1][i] != null) {
                this.graphics.drawImage(this.lineImages[1][i], this.lineX + this.contentWidth - 1 - this.imageMargin, this.lineY + 5, Graphics.TOP | Graphics.LEFT);
            }

            this.lineX = 1;
            this.lineY += this.lineHeight + 1;
            this.lineOffsets[lineSlot] = this.lineY;
            ++lineSlot;
        }

        // Same scrollbar as paint draws for mode 1.
        if (this.totalContentHeight != 0) {
            this.graphics.setColor(0x222222);
            this.graphics.fillRect(this.width - 4, this.headerBgImage.getHeight(), 4, this.totalContentHeight);
            int barHeight = (this.viewHeight - this.headerBgImage.getHeight()) * (this.viewHeight - this.headerBgImage.getHeight()) / this.totalContentHeight;
            this.graphics.setColor(0x4D4D4D);
            int barTop = Math.abs(this.scrollOffset) * (this.viewHeight - this.headerBgImage.getHeight()) / this.totalContentHeight;
            this.graphics.fillRect(this.width - 4, this.headerBgImage.getHeight() + barTop, 4, barHeight);
        }

    }

    /**
     * Moves the highlight up one row and stops any marquee. It scrolls the view down by one row
     * step when the new row's bottom lies above the middle of the view, using lineOffsets from the
     * last paint.
     */
    public final void scrollUp() {
        this.scrolling = false;
        if (Math.abs(this.scrollOffset) >= 0) {
            --this.currentIndex;
            // At the top row the view snaps back to offset 0.
            if (this.currentIndex < 0) {
                this.currentIndex = 0;
                this.scrollOffset = 0;
            }

            // With lineHeight 30 and viewHeight 300, a row whose top is at 90 ends at 120, above
            // 150, so scrollOffset grows by that row's step of 31.
            if (this.lineOffsets[this.currentIndex] + this.lineHeight < (this.viewHeight - this.originY) / 2) {
                this.scrollOffset += this.lineOffsets[this.currentIndex + 1] - this.lineOffsets[this.currentIndex];
            }

            // scrollOffset is kept at 0 or below, so rows never move down past their starting
            // position.
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }

    }

    /**
     * Moves the highlight down one row and stops any marquee, scrolling up by one row step once
     * the new row's top lies below the middle of the view.
     */
    public final void scrollDown() {
        this.scrolling = false;
        ++this.currentIndex;
        // At the last row the index is held and the view does not move.
        if (this.currentIndex > this.lineCount - 1) {
            this.currentIndex = this.lineCount - 1;
        } else if (Math.abs(this.scrollOffset) < this.totalContentHeight - (this.viewHeight - this.originY) / 2 + this.lineHeight) {
            if (this.currentIndex > this.lineCount - 1) {
                this.currentIndex = this.lineCount - 1;
                this.scrollOffset = this.totalContentHeight - (this.viewHeight - this.originY) / 2;
            }

            // lineHeight appears on both sides, so this compares the row top with the middle: a
            // top at 180 is past 150, and scrollOffset drops by 31.
            if (this.lineOffsets[this.currentIndex] + this.lineHeight > (this.viewHeight - this.originY) / 2 + this.lineHeight) {
                this.scrollOffset -= this.lineOffsets[this.currentIndex + 1] - this.lineOffsets[this.currentIndex];
            }
        }

    }

    /**
     * Rows are the font height plus 10 for fonts over 20 px, otherwise a fixed 30 px: a 24 px font
     * gives 34 and a 16 px font gives 30.
     */
    private void computeLineHeight() {
        int fontHeight = this.graphics.getFont().getHeight();
        if (fontHeight > 20) {
            this.lineHeight = fontHeight + 10;
        } else {
            this.lineHeight = 30;
        }

    }

    /**
     * In mode 2 currentIndex runs one ahead of the caller's index: 1 reports 0, 5 reports 4, and
     * 0, reached by scrolling up from the first slot, reports 1999. Other modes return the index
     * unchanged.
     */
    public final int getCurrentIndex() {
        return this.mode == 2 ? (this.currentIndex == 0 ? 1999 : this.currentIndex - 1) : this.currentIndex;
    }

    /**
     * Builds a rectangular image table sized by imageNames[0] and loads each name from /res/. A
     * name that is null, fails to load, or lies beyond row 0's length throws inside the per-entry
     * try and leaves its slot null; an empty imageNames throws before the loop.
     */
    private void loadLineImages(String[][] imageNames) {
        this.lineImages = new Image[imageNames.length][imageNames[0].length];

        for (int row = 0; row < imageNames.length; ++row) {
            for (int col = 0; col < imageNames[row].length; ++col) {
                try {
                    if (imageNames[row][col].equals(null)) {
                        this.lineImages[row][col] = null;
                    } else {
                        this.lineImages[row][col] = Image.createImage("/res/" + imageNames[row][col]);
                    }
                } catch (Exception e) {
                }
            }
        }

    }
}
