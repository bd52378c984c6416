/*
 * Renders a scrollable list into the Graphics held by AppConfig and moves a focus through it on up
 * and down calls. Callers run setBounds first, which copies the screen width and Graphics, then
 * initHeader, then one of the four list setters, which load a layout's images and reset focus and
 * scroll. Each paint redraws header, rows and scrollbar, and as a side effect rebuilds
 * itemOffsets, itemCount and contentHeight. moveUp and moveDown read those offsets from the latest
 * paint, so a paint must follow each setter before the first move. Most image-load and row-drawing
 * failures are caught and dropped, leaving a fallback image or a partly drawn list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This panel draws one of several list layouts under a fixed header with a scrollbar, and moves a
 * focus through the entries. mode selects the layout: 0 icon list, 1 text list, 2 typed list, 3
 * banner followed by an icon list.
 */
public final class ListPanel
implements Runnable {
    /**
     * Supplies the screen width, the shared Graphics, the font used for line-count estimates and
     * centerTextX for the subtitle.
     */
    private AppConfig app;
    /**
     * Layout selector read by paint, moveUp, moveDown and getFocusIndex; the setters assign 0 to
     * 3, while the movement code and getFocusIndex also have a branch for 4.
     */
    private int mode;
    /**
     * Full screen width from AppConfig, not the w passed to setBounds; header tiling, frame widths
     * and the 4-pixel scrollbar column at width - 4 all derive from it, so it must be set before
     * initHeader and the image-building setters run.
     */
    private int width;
    /**
     * Height of the background fill at the start of paint; it is the h given to setBounds.
     */
    private int clipHeight;
    /**
     * Pen position moved through each paint; its value after one step feeds the placement of the
     * next, so the steps within a row cannot be reordered freely.
     */
    private int drawX;
    private int drawY;
    /**
     * Always reset to 0 by setBounds; the header and background are drawn from it, but fixed
     * positions such as the subtitle bar at y 24 and the header title do not add it.
     */
    private int originX;
    private int originY;
    /**
     * viewWidth positions the listMoreIcon arrow; viewHeight sets the scrollbar scale and the
     * scroll limits in moveDown.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Borrowed from AppConfig in setBounds; all drawing goes through it, and colour changes made
     * here persist on the shared object.
     */
    private Graphics graphics;
    private Image headerLeft;
    private Image headerBg;
    private String title;
    private Image banner;
    private Image handIcon;
    private Image moreBar;
    private Image moreBarFocused;
    private Image listMoreIcon;
    /**
     * One decoded image per title in modes 0 and 3, indexed like titles; a failed decode holds
     * AppConfig.defaultImage().
     */
    private Image[] icons;
    /**
     * Row 0 holds the normal header image and row 1 the focused one for each title; paint picks
     * the row by whether that entry has focus.
     */
    private Image[][] frameHeaders;
    private String[] titles;
    private String[] contents;
    private int[] itemTypes;
    /**
     * Index of the focused entry in this panel's own numbering: in modes 0 and 3 each title owns
     * two entries (its header bar and its body), with mode 3 putting the banner at 0 first; in
     * modes 1 and 2 each title is one entry.
     */
    private int focusIndex;
    /**
     * Rebuilt by each paint: entry k spans itemOffsets[k] to itemOffsets[k + 1], so the difference
     * is that entry's height, which moveUp and moveDown use as the scroll step. Slots are written
     * as screen y positions including scrollY at paint time, except mode 3's index 1, which holds
     * the banner height plus 1.
     */
    private int[] itemOffsets;
    /**
     * Vertical shift applied to all rows; 0 at the top and negative as content moves up. scrollBy
     * lowers it, moveUp raises it back and clamps it at 0.
     */
    private int scrollY;
    /**
     * Total row height summed during the last paint; the scrollbar divides by it and moveDown's
     * scroll limit is derived from it.
     */
    private int contentHeight;
    /**
     * Number of focusable entries found by the last paint; moveDown clamps focusIndex to itemCount
     * - 1.
     */
    private int itemCount;
    /**
     * Pixels scrolled by moveDown since focus last changed; compared against entry heights to
     * decide when focus advances, and reset to 0 when it does or when moveUp runs.
     */
    private int scrolledAmount = 0;
    /**
     * Horizontal offset of the next glyph from drawX while text is drawn one character at a time.
     */
    private int textX = 0;
    /**
     * Composite row-edge images built by loadFrames, each width - 6 wide; the Focused variants are
     * drawn for the focused entry, and the Alt bottom only for focused type-0 rows in mode 2.
     */
    private Image bottomFrame;
    private Image bottomFrameFocused;
    private Image bottomFrameFocusedAlt;
    private Image topFrame;
    private Image topFrameFocused;
    private Image bottom2Frame;
    private Image bottom2FrameFocused;
    /**
     * Center tiles and right caps for mode 2 header strips: gray for unfocused rows, pink for
     * focused type-0 rows, orange for other focused rows.
     */
    private Image grayCenter;
    private Image grayRight;
    private Image orangeCenter;
    private Image orangeRight;
    private Image pinkCenter;
    private Image pinkRight;
    /**
     * Loaded by initHeader; the button images and their tile backgrounds are drawn straight into
     * the header bars of modes 0 and 3, and moreButtonFocused also sets the focused bar's height.
     */
    private Image moreButton;
    private Image moreButtonBg;
    private Image moreButtonFocused;
    private Image moreButtonBgFocused;
    private String subtitle;
    /**
     * Top and bottom y of the focused entry as drawn in the last paint, including scrollY.
     */
    private int focusTop;
    private int focusBottom;

    /**
     * Stores the configuration only; no image is loaded and no size is known until setBounds and
     * initHeader run.
     */
    public ListPanel(AppConfig appConfig) {
        this.app = appConfig;
    }

    /**
     * Loads the header and button art and prebuilds the two more bars by tiling the button
     * background across barWidth and placing the button at the right end. It reads width, so
     * setBounds must run first: with width 0, barWidth is -6, Image.createImage rejects it, the
     * exception is swallowed and the bars are not built, after which paint stops drawing rows in
     * modes 0 and 3 at the first use of moreBar.
     */
    public final void initHeader(String title) {
        // Width available for bars: screen width minus the 4-pixel scrollbar column and a 2-pixel
        // margin.
        int barWidth = this.width - 4 - 2;
        this.title = title;
        try {
            this.headerLeft = Image.createImage("/res/header_left.png");
            this.headerBg = Image.createImage("/res/header_bg.png");
            this.handIcon = Image.createImage("/res/hand.png");
            this.moreButton = Image.createImage("/res/button_more.png");
            this.moreButtonFocused = Image.createImage("/res/button_more-w.png");
            this.moreButtonBg = Image.createImage("/res/button_more_bg.png");
            this.moreButtonBgFocused = Image.createImage("/res/button_more_bg-w.png");
            this.listMoreIcon = Image.createImage("/res/icon_listmore.png");
            // The focused button image must be loaded before this line, since its height sets the
            // bar height; any earlier load failure jumps to the catch and leaves both bars
            // unbuilt.
            this.moreBarFocused = Image.createImage(barWidth, this.moreButtonFocused.getHeight());
            this.moreBar = Image.createImage(barWidth, this.moreButton.getHeight());
            Graphics moreBarGraphics = this.moreBar.getGraphics();
            Graphics moreBarFocusedGraphics = this.moreBarFocused.getGraphics();
            // One extra tile covers the remainder: for barWidth 234 and a 10-pixel tile, 24 tiles
            // span 240 pixels and the overflow is clipped by the image edge.
            int tiles = barWidth / this.moreButtonBg.getWidth() + 1;
            for (int i = 0; i < tiles; ++i) {
                moreBarGraphics.drawImage(this.moreButtonBg, i * this.moreButtonBg.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                moreBarFocusedGraphics.drawImage(this.moreButtonBgFocused, i * this.moreButtonBgFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
            // Drawn after the tiles so the button covers the tile run at the right end.
            moreBarGraphics.drawImage(this.moreButton, this.moreBar.getWidth() - this.moreButton.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            moreBarFocusedGraphics.drawImage(this.moreButtonFocused, this.moreBarFocused.getWidth() - this.moreButtonFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception exception) {
        }
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    // Builds the framed row backgrounds from three-part (left, center, right) sheets
    private void loadFrames() {
        // Same width as the more bars: screen width minus the scrollbar column and margin.
        int frameWidth = this.width - 4 - 2;
        try {
            // Each sheet holds left cap, center tile and right cap side by side in equal thirds.
            Image topSheet = Image.createImage("/res/home_fram-top.png");
            Image topSheetFocused = Image.createImage("/res/home_fram-top-w.png");
            // Slices use integer thirds: a 31-pixel sheet gives pieces at x 0, 10 and 20, each 10
            // wide, so the last pixel column is dropped.
            Image topLeft = Image.createImage(topSheet, 0, 0, topSheet.getWidth() / 3, topSheet.getHeight(), Sprite.TRANS_NONE);
            Image topCenter = Image.createImage(topSheet, topSheet.getWidth() / 3, 0, topSheet.getWidth() / 3, topSheet.getHeight(), Sprite.TRANS_NONE);
            Image topRight = Image.createImage(topSheet, 2 * topSheet.getWidth() / 3, 0, topSheet.getWidth() / 3, topSheet.getHeight(), Sprite.TRANS_NONE);
            Image topLeftFocused = Image.createImage(topSheetFocused, 0, 0, topSheetFocused.getWidth() / 3, topSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image topCenterFocused = Image.createImage(topSheetFocused, topSheetFocused.getWidth() / 3, 0, topSheetFocused.getWidth() / 3, topSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image topRightFocused = Image.createImage(topSheetFocused, 2 * topSheetFocused.getWidth() / 3, 0, topSheetFocused.getWidth() / 3, topSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottom2Sheet = Image.createImage("/res/home_fram-bottom2.png");
            Image bottom2SheetFocused = Image.createImage("/res/home_fram-bottom2-w.png");
            Image bottom2Left = Image.createImage(bottom2Sheet, 0, 0, bottom2Sheet.getWidth() / 3, bottom2Sheet.getHeight(), Sprite.TRANS_NONE);
            Image bottom2Center = Image.createImage(bottom2Sheet, bottom2Sheet.getWidth() / 3, 0, bottom2Sheet.getWidth() / 3, bottom2Sheet.getHeight(), Sprite.TRANS_NONE);
            Image bottom2Right = Image.createImage(bottom2Sheet, 2 * bottom2Sheet.getWidth() / 3, 0, bottom2Sheet.getWidth() / 3, bottom2Sheet.getHeight(), Sprite.TRANS_NONE);
            Image bottom2LeftFocused = Image.createImage(bottom2SheetFocused, 0, 0, bottom2SheetFocused.getWidth() / 3, bottom2SheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottom2CenterFocused = Image.createImage(bottom2SheetFocused, bottom2SheetFocused.getWidth() / 3, 0, bottom2SheetFocused.getWidth() / 3, bottom2SheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottom2RightFocused = Image.createImage(bottom2SheetFocused, 2 * bottom2SheetFocused.getWidth() / 3, 0, bottom2SheetFocused.getWidth() / 3, bottom2SheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottomSheet = Image.createImage("/res/home_fram-bottom.png");
            Image bottomSheetFocused = Image.createImage("/res/home_fram-bottom-w.png");
            Image bottomSheetFocusedAlt = Image.createImage("/res/home_fram-bottom02-w.png");
            Image bottomLeft = Image.createImage(bottomSheet, 0, 0, bottomSheet.getWidth() / 3, bottomSheet.getHeight(), Sprite.TRANS_NONE);
            Image bottomCenter = Image.createImage(bottomSheet, bottomSheet.getWidth() / 3, 0, bottomSheet.getWidth() / 3, bottomSheet.getHeight(), Sprite.TRANS_NONE);
            Image bottomRight = Image.createImage(bottomSheet, 2 * bottomSheet.getWidth() / 3, 0, bottomSheet.getWidth() / 3, bottomSheet.getHeight(), Sprite.TRANS_NONE);
            Image bottomLeftFocused = Image.createImage(bottomSheetFocused, 0, 0, bottomSheetFocused.getWidth() / 3, bottomSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottomCenterFocused = Image.createImage(bottomSheetFocused, bottomSheetFocused.getWidth() / 3, 0, bottomSheetFocused.getWidth() / 3, bottomSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottomRightFocused = Image.createImage(bottomSheetFocused, 2 * bottomSheetFocused.getWidth() / 3, 0, bottomSheetFocused.getWidth() / 3, bottomSheetFocused.getHeight(), Sprite.TRANS_NONE);
            Image bottomLeftFocusedAlt = Image.createImage(bottomSheetFocusedAlt, 0, 0, bottomSheetFocusedAlt.getWidth() / 3, bottomSheetFocusedAlt.getHeight(), Sprite.TRANS_NONE);
            Image bottomCenterFocusedAlt = Image.createImage(bottomSheetFocusedAlt, bottomSheetFocusedAlt.getWidth() / 3, 0, bottomSheetFocusedAlt.getWidth() / 3, bottomSheetFocusedAlt.getHeight(), Sprite.TRANS_NONE);
            Image bottomRightFocusedAlt = Image.createImage(bottomSheetFocusedAlt, 2 * bottomSheetFocusedAlt.getWidth() / 3, 0, bottomSheetFocusedAlt.getWidth() / 3, bottomSheetFocusedAlt.getHeight(), Sprite.TRANS_NONE);
            // Seven composite images are built; each is frameWidth wide and as tall as a left cap.
            this.bottomFrame = Image.createImage(frameWidth, bottomLeft.getHeight());
            this.bottomFrameFocused = Image.createImage(frameWidth, bottomLeft.getHeight());
            this.bottomFrameFocusedAlt = Image.createImage(frameWidth, bottomLeftFocusedAlt.getHeight());
            Graphics bottomGraphics = this.bottomFrame.getGraphics();
            Graphics bottomFocusedGraphics = this.bottomFrameFocused.getGraphics();
            Graphics bottomFocusedAltGraphics = this.bottomFrameFocusedAlt.getGraphics();
            this.topFrame = Image.createImage(frameWidth, topLeft.getHeight());
            this.topFrameFocused = Image.createImage(frameWidth, topLeftFocused.getHeight());
            Graphics topGraphics = this.topFrame.getGraphics();
            Graphics topFocusedGraphics = this.topFrameFocused.getGraphics();
            this.bottom2Frame = Image.createImage(frameWidth, bottom2Left.getHeight());
            this.bottom2FrameFocused = Image.createImage(frameWidth, bottom2LeftFocused.getHeight());
            Graphics bottom2Graphics = this.bottom2Frame.getGraphics();
            Graphics bottom2FocusedGraphics = this.bottom2FrameFocused.getGraphics();
            // Prefilled with the same 0x303030 that paint uses as background, so transparent parts
            // of the slices blend with the panel.
            bottomGraphics.setColor(0x303030);
            bottomGraphics.fillRect(0, 0, this.bottomFrame.getWidth(), this.bottomFrame.getHeight());
            bottomFocusedGraphics.setColor(0x303030);
            bottomFocusedGraphics.fillRect(0, 0, this.bottomFrameFocused.getWidth(), this.bottomFrameFocused.getHeight());
            bottomFocusedAltGraphics.setColor(0x303030);
            bottomFocusedAltGraphics.fillRect(0, 0, this.bottomFrameFocusedAlt.getWidth(), this.bottomFrameFocusedAlt.getHeight());
            topGraphics.setColor(0x303030);
            topGraphics.fillRect(0, 0, this.topFrame.getWidth(), this.topFrame.getHeight());
            topFocusedGraphics.setColor(0x303030);
            topFocusedGraphics.fillRect(0, 0, this.topFrameFocused.getWidth(), this.topFrameFocused.getHeight());
            bottom2Graphics.setColor(0x303030);
            bottom2Graphics.fillRect(0, 0, this.bottom2Frame.getWidth(), this.bottom2Frame.getHeight());
            bottom2FocusedGraphics.setColor(0x303030);
            bottom2FocusedGraphics.fillRect(0, 0, this.bottom2FrameFocused.getWidth(), this.bottom2FrameFocused.getHeight());
            // Left caps go first, then center tiles from the cap's right edge, then right caps
            // last so they cover any tile overflow.
            bottomGraphics.drawImage(bottomLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
            bottomFocusedGraphics.drawImage(bottomLeftFocused, 0, 0, Graphics.TOP | Graphics.LEFT);
            bottomFocusedAltGraphics.drawImage(bottomLeftFocusedAlt, 0, 0, Graphics.TOP | Graphics.LEFT);
            topGraphics.drawImage(topLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
            topFocusedGraphics.drawImage(topLeftFocused, 0, 0, Graphics.TOP | Graphics.LEFT);
            bottom2Graphics.drawImage(bottom2Left, 0, 0, Graphics.TOP | Graphics.LEFT);
            bottom2FocusedGraphics.drawImage(bottom2LeftFocused, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The tile count comes from the plain bottom sheet and is reused for every composite,
            // so the seven sheets are expected to share piece widths. Example: frameWidth 234 with
            // 10-pixel caps and 8-pixel centers gives 214 / 8 + 1 = 27 tiles.
            int tiles = (frameWidth - bottomLeft.getWidth() - bottomRight.getWidth()) / bottomCenter.getWidth() + 1;
            for (int i = 0; i < tiles; ++i) {
                bottomGraphics.drawImage(bottomCenter, bottomLeft.getWidth() + i * bottomCenter.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                bottomFocusedGraphics.drawImage(bottomCenterFocused, bottomLeftFocused.getWidth() + i * bottomCenterFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                bottomFocusedAltGraphics.drawImage(bottomCenterFocusedAlt, bottomLeftFocusedAlt.getWidth() + i * bottomCenterFocusedAlt.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                topGraphics.drawImage(topCenter, topLeft.getWidth() + i * topCenter.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                topFocusedGraphics.drawImage(topCenterFocused, topLeftFocused.getWidth() + i * topCenterFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                bottom2Graphics.drawImage(bottom2Center, bottom2Left.getWidth() + i * bottom2Center.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                bottom2FocusedGraphics.drawImage(bottom2CenterFocused, bottom2LeftFocused.getWidth() + i * bottom2CenterFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
            bottomGraphics.drawImage(bottomRight, this.bottomFrame.getWidth() - bottomRight.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            bottomFocusedGraphics.drawImage(bottomRightFocused, this.bottomFrameFocused.getWidth() - bottomRightFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            bottomFocusedAltGraphics.drawImage(bottomRightFocusedAlt, this.bottomFrameFocusedAlt.getWidth() - bottomRightFocusedAlt.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            topGraphics.drawImage(topRight, this.topFrame.getWidth() - topRight.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            topFocusedGraphics.drawImage(topRightFocused, this.topFrameFocused.getWidth() - topRightFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            bottom2Graphics.drawImage(bottom2Right, this.bottom2Frame.getWidth() - bottom2Right.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            bottom2FocusedGraphics.drawImage(bottom2RightFocused, this.bottom2FrameFocused.getWidth() - bottom2RightFocused.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            Image.createImage("/res/home_fram-top_gray-left.png");
            // Kept for mode 2 header strips; only the center and right pieces are stored.
            this.grayCenter = Image.createImage("/res/home_fram-top_gray02-center.png");
            this.grayRight = Image.createImage("/res/home_fram-top_gray02-right.png");
            Image.createImage("/res/home_fram-top_orange-left.png");
            this.orangeCenter = Image.createImage("/res/home_fram-top_orange02-center.png");
            this.orangeRight = Image.createImage("/res/home_fram-top_orange02-right.png");
            Image.createImage("/res/home_fram-top_pink-left.png");
            this.pinkCenter = Image.createImage("/res/home_fram-top_pink-center.png");
            this.pinkRight = Image.createImage("/res/home_fram-top_pink-right.png");
        }
        catch (Exception exception) {
        }
    }

    /**
     * Selects the icon list (mode 0) and resets focus to the first header bar and scroll to the
     * top. contents, iconData and each header row need at least titles.length entries, because
     * paint indexes all of them by the same i.
     */
    public final void setIconList(String[][] headerNames, byte[][] iconData, String[] titles, String[] contents) {
        this.mode = 0;
        this.focusIndex = 0;
        this.scrollY = 0;
        // Header images and icons are decoded before loadFrames; all three replace earlier images,
        // while titles and contents are kept as the caller's arrays.
        this.loadFrameHeaders(headerNames);
        this.loadIcons(iconData);
        this.loadFrames();
        this.titles = titles;
        this.contents = contents;
    }

    /**
     * Selects the banner list (mode 3); focus starts at 1, the first title's header bar, rather
     * than at the banner.
     */
    public final void setBannerList(byte[] bannerData, String[][] headerNames, byte[][] iconData, String[] titles, String[] contents) {
        this.mode = 3;
        this.focusIndex = 1;
        this.scrollY = 0;
        try {
            // A null or undecodable byte array falls into the catch and shows
            // AppConfig.defaultImage() instead.
            this.banner = Image.createImage(bannerData, 0, bannerData.length);
        }
        catch (Exception exception) {
            this.banner = AppConfig.defaultImage();
        }
        this.loadFrameHeaders(headerNames);
        this.loadIcons(iconData);
        this.loadFrames();
        this.titles = titles;
        this.contents = contents;
    }

    /**
     * Selects the text list (mode 1). No frames or icons are loaded, and although header names are
     * decoded, mode 1 painting only reads titles.
     */
    public final void setTextList(String[][] headerNames, String[] titles) {
        this.mode = 1;
        this.focusIndex = 0;
        this.scrollY = 0;
        this.loadFrameHeaders(headerNames);
        this.titles = titles;
    }

    /**
     * Typed list. types gives each item's type, which picks its header frame. The caller's array
     * is kept as itemTypes and read again on every paint.
     */
    public final void setTypedList(int[] types, String[] titles, String[] contents) {
        this.mode = 2;
        this.itemTypes = types;
        // Two rows of names per entry, normal and focused, chosen by type.
        String[][] headerNames = new String[2][types.length];
        for (int i = 0; i < types.length; ++i) {
            if (types[i] == 0) {
                headerNames[0][i] = "home_fram-coupon.png";
                headerNames[1][i] = "home_fram-coupon-w.png";
                continue;
            }
            // A type other than 0 or 1 leaves both names null, so loadFrameHeaders builds its path
            // from the null reference and falls back to AppConfig.defaultImage() if that load
            // fails.
            if (types[i] != 1) continue;
            headerNames[0][i] = "home_fram-news.png";
            headerNames[1][i] = "home_fram-news-w.png";
        }
        // Focus and scroll are reset after the names are built; icons are not loaded in this mode.
        this.focusIndex = 0;
        this.scrollY = 0;
        this.loadFrameHeaders(headerNames);
        this.loadFrames();
        this.titles = titles;
        this.contents = contents;
    }

    /**
     * x and y are ignored and the origin is pinned at 0, 0; width comes from AppConfig rather than
     * w. Call this before initHeader and any setter that builds images, since both read width.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.originX = 0;
        this.originY = 0;
        this.viewWidth = w;
        this.viewHeight = h;
        this.width = this.app.getWidth();
        this.clipHeight = h;
        // The Graphics reference is captured once; if AppConfig later replaces its graphics field,
        // this panel keeps drawing to the old object until setBounds runs again.
        this.graphics = this.app.graphics;
    }

    /**
     * Required by Runnable; the body does nothing.
     */
    public final void run() {
    }

    /**
     * Redraws the whole panel: background, header, the rows of the current mode, then the header
     * again. Besides drawing, each pass rebuilds itemOffsets, itemCount and contentHeight and
     * records focusTop and focusBottom.
     */
    public final void paint() {
        // Background fill spans width by clipHeight from the origin, erasing the previous frame
        // before rows are drawn.
        this.graphics.setColor(0x303030);
        this.graphics.fillRect(this.originX, this.originY, this.width, this.clipHeight);
        // Drawn first here and again at the end; the second pass covers any rows scrolled up into
        // the header area.
        this.drawHeader();
        switch (this.mode) {
            case 0: {
                // Rows start below twice the header height plus one pixel, leaving room for the
                // subtitle bar drawn at the end, and are shifted by scrollY.
                this.drawY = 2 * this.headerBg.getHeight() + 1 + this.scrollY;
                this.drawX = 2;
                int rowHeight = 0;
                // Width of one sample glyph serves as the per-character width for maxChars and
                // margins.
                int charWidth = this.graphics.getFont().stringWidth("\u6211");
                int lineHeight = this.graphics.getFont().getHeight();
                // Row width: screen width minus the scrollbar column and margins (4 + 2 + 2).
                int innerWidth = this.width - 4 - 2 - 2;
                this.contentHeight = 0;
                // Each title owns two focusable entries, its header bar and its body, so with
                // matching array lengths n titles give 2n entries.
                this.itemCount = this.frameHeaders[0].length + this.titles.length;
                // One more slot than entries, because each entry's bottom is the next entry's top;
                // index 0 is the first header bar's top.
                this.itemOffsets = new int[this.itemCount + 1];
                this.itemOffsets[0] = this.drawY;
                int offsetIndex = 1;
                int rowY = this.drawY;
                try {
                    for (int i = 0; i < this.titles.length; ++i) {
                        // Entry 2i is title i's header bar; entry 2i + 1 is its body.
                        if (this.focusIndex == i << 1) {
                            this.graphics.drawImage(this.frameHeaders[1][i], this.drawX, rowY, Graphics.TOP | Graphics.LEFT);
                            // Tiles fill the gap between the header image and the right-aligned
                            // button; the +1 covers the remainder, and the button drawn next
                            // covers any overflow.
                            int tiles = (innerWidth - this.frameHeaders[1][i].getWidth() - this.moreButtonFocused.getWidth()) / this.moreButtonBgFocused.getWidth() + 1;
                            for (int t = 0; t < tiles; ++t) {
                                this.graphics.drawImage(this.moreButtonBgFocused, this.drawX + this.frameHeaders[1][i].getWidth() + t * this.moreButtonBgFocused.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                            }
                            this.graphics.drawImage(this.moreButtonFocused, this.drawX + innerWidth - this.moreButtonFocused.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                            // The focused bar's span is its top plus the button height.
                            this.focusTop = rowY;
                            this.focusBottom = rowY + this.moreButtonFocused.getHeight();
                        } else {
                            this.graphics.drawImage(this.frameHeaders[0][i], this.drawX, rowY, Graphics.TOP | Graphics.LEFT);
                            int tiles = (innerWidth - this.frameHeaders[0][i].getWidth() - this.moreButton.getWidth()) / this.moreButtonBg.getWidth() + 1;
                            for (int t = 0; t < tiles; ++t) {
                                this.graphics.drawImage(this.moreButtonBg, this.drawX + this.frameHeaders[0][i].getWidth() + t * this.moreButtonBg.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                            }
                            this.graphics.drawImage(this.moreButton, this.drawX + innerWidth - this.moreButton.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        // Header bar bottom, one pixel below the header image; this ends entry 2i.
                        this.itemOffsets[offsetIndex] = rowY + 1 + this.frameHeaders[0][i].getHeight();
                        ++offsetIndex;
                        this.drawX = 0;
                        this.drawY += 1 + this.frameHeaders[0][i].getHeight();
                        // contentHeight grows by 2 plus the header height for each bar, while
                        // drawY advances by 1 plus that height.
                        this.contentHeight += 2 + this.frameHeaders[0][i].getHeight();
                        if (this.focusIndex == (i << 1) + 1) {
                            this.graphics.drawImage(this.topFrameFocused, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.graphics.drawImage(this.topFrame, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        // Icon block height: the icon plus 2 pixels above and 1 below.
                        int iconHeight = 2 + this.icons[i].getHeight() + 1;
                        // Text column width: row width less a 10-pixel gap, the icon, two glyph
                        // widths and the arrow icon.
                        int textWidth = innerWidth - 10 - this.icons[i].getWidth() - charWidth * 2 - this.listMoreIcon.getWidth();
                        // Line count is the width ratio rounded up: text 250 pixels wide in a
                        // 100-pixel column gives 2 with remainder 50, so 3 lines. An empty string
                        // gives 0 lines.
                        int titleLines = this.app.font.stringWidth(this.titles[i]) / textWidth;
                        if (this.app.font.stringWidth(this.titles[i]) % textWidth != 0) {
                            ++titleLines;
                        }
                        int contentLines = this.app.font.stringWidth(this.contents[i]) / textWidth;
                        if (this.app.font.stringWidth(this.contents[i]) % textWidth != 0) {
                            ++contentLines;
                        }
                        // maxChars is how many sample glyphs fit per line; together with textWidth
                        // it gates wrapping below.
                        int maxChars = textWidth / charWidth;
                        int textHeight = (titleLines + contentLines) * lineHeight;
                        // Body height is the taller of the icon block and the estimated text, so a
                        // row with empty strings is still as tall as its icon.
                        if (iconHeight > textHeight) {
                            rowHeight = iconHeight;
                        } else {
                            rowHeight = textHeight;
                        }
                        int rowTop = this.drawY;
                        int rowBottom = this.drawY + rowHeight;
                        this.itemOffsets[offsetIndex] = rowBottom;
                        ++offsetIndex;
                        if (this.focusIndex == (i << 1) + 1) {
                            this.focusTop = rowTop;
                            this.focusBottom = rowTop + rowHeight;
                            // Bottom frame is drawn at the row's bottom edge; the next header bar
                            // begins a moreBar height lower.
                            this.graphics.drawImage(this.bottom2FrameFocused, 0, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.graphics.drawImage(this.bottom2Frame, 0, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        // The arrow sits at the right, inside the scrollbar column's left edge,
                        // centered vertically on the body.
                        this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        this.graphics.drawImage(this.icons[i], 7, rowTop + 1 + 5, Graphics.TOP | Graphics.LEFT);
                        // Text starts right of the icon at 1 + icon width + 10 + 1, while the icon
                        // itself is drawn at x 7.
                        this.drawX = 1 + this.icons[i].getWidth() + 10 + 1;
                        this.drawY = rowTop + 1 + 5;
                        if (this.focusIndex == (i << 1) + 1) {
                            this.graphics.setColor(0xFFBA26);
                        } else {
                            this.graphics.setColor(0xACCC16);
                        }
                        int titleCount = 0;
                        this.textX = 0;
                        // Characters are drawn one at a time so the wrap can be checked after
                        // each.
                        for (int j = 0; j < this.titles[i].length(); ++j) {
                            // A CR or LF that is not the last character is skipped by stepping to
                            // the next character, which is drawn in its place; line breaks in the
                            // text never start a new line here.
                            if ((this.titles[i].charAt(j) == '\r' || this.titles[i].charAt(j) == '\n') && j < this.titles[i].length() - 1) {
                                ++j;
                            }
                            this.graphics.drawString(String.valueOf(this.titles[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                            // Wraps only when more than maxChars glyphs are on the line and textX
                            // is also past textWidth; the glyph just drawn stays at the line end
                            // and the next one starts at x 0 one line lower.
                            if (titleCount > maxChars && this.textX > textWidth) {
                                this.textX = 0;
                                titleCount = 0;
                                this.drawY += lineHeight;
                                continue;
                            }
                            ++titleCount;
                            this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                        }
                        // Moves content below the title unless the title is empty or its last step
                        // was a wrap, which already advanced drawY.
                        if (titleCount != 0) {
                            this.drawY += lineHeight;
                        }
                        int contentCount = 0;
                        this.textX = 0;
                        if (this.focusIndex == (i << 1) + 1) {
                            this.graphics.setColor(0xFFFFFF);
                        } else {
                            this.graphics.setColor(0xCCCCCC);
                        }
                        for (int j = 0; j < this.contents[i].length(); ++j) {
                            if ((this.contents[i].charAt(j) == '\r' || this.contents[i].charAt(j) == '\n') && j < this.contents[i].length() - 1) {
                                ++j;
                            }
                            this.graphics.drawString(String.valueOf(this.contents[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                            if (contentCount > maxChars && this.textX > textWidth) {
                                this.textX = 0;
                                contentCount = 0;
                                this.drawY += lineHeight;
                                continue;
                            }
                            ++contentCount;
                            this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.contents[i].charAt(j)));
                        }
                        this.drawX = 2;
                        // The next title's header bar starts a moreBar height below this body;
                        // moreBar comes from initHeader, so without it this throws and the
                        // remaining rows are skipped.
                        rowY = rowTop + (rowHeight + this.moreBar.getHeight());
                        this.drawY = rowY;
                        this.contentHeight += rowHeight + this.moreBar.getHeight();
                    }
                    // The scrollbar column is drawn only when something was laid out; its track
                    // starts under the header and is contentHeight tall.
                    if (this.contentHeight != 0) {
                        this.graphics.setColor(0x222222);
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight(), 4, this.contentHeight);
                        // Thumb length scales the visible height by visible / contentHeight. With
                        // viewHeight 300 and a 30-pixel header, visible is 270; for contentHeight
                        // 540 the thumb is 270 * 270 / 540 = 135.
                        int barHeight = (this.viewHeight - this.headerBg.getHeight()) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.setColor(0x4D4D4D);
                        // Thumb offset maps the scrolled distance into the same scale: scrollY
                        // -100 gives 100 * 270 / 540 = 50 pixels below the header.
                        int barTop = Math.abs(this.scrollY) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight() + barTop, 4, barHeight);
                    }
                } catch (Exception exception) {
                    // ignored
                }
                // Drawn after the rows and outside the try, so the bar covers any row content
                // scrolled beneath it even when row drawing stopped early.
                this.drawSubtitleBar();
                break;
            }
            case 1: {
                // Text rows start one pixel under a single header height; mode 1 has no subtitle
                // bar.
                this.drawY = this.headerBg.getHeight() + 1 + this.scrollY;
                this.drawX = 1;
                int charWidth = this.graphics.getFont().stringWidth("\u6211");
                int lineHeight = this.graphics.getFont().getHeight();
                int innerWidth = this.width - 4 - 2;
                this.contentHeight = 0;
                this.itemCount = this.titles.length;
                this.itemOffsets = new int[this.itemCount + 1];
                this.itemOffsets[0] = this.drawY;
                int offsetIndex = 1;
                // Wrap width: row width less 2 pixels and one glyph width.
                int textWidth = innerWidth - 2 - charWidth;
                try {
                    for (int i = 0; i < this.titles.length; ++i) {
                        int lines = this.app.font.stringWidth(this.titles[i]) / textWidth;
                        // An empty title still takes the one line that is drawn for it.
                        if (this.app.font.stringWidth(this.titles[i]) % textWidth != 0 || lines == 0) {
                            ++lines;
                        }
                        int maxChars = textWidth / charWidth;
                        // rowHeight feeds itemOffsets and contentHeight, but the pen for the next
                        // row follows the text lines actually drawn.
                        int rowHeight = lines * lineHeight;
                        int rowX = this.drawX;
                        int rowTop = this.drawY;
                        int rowBottom = this.drawY + rowHeight;
                        this.itemOffsets[offsetIndex] = rowBottom;
                        ++offsetIndex;
                        // Focused row: a vertical gray gradient behind white text; unfocused rows
                        // get a black fill and tan text.
                        if (this.focusIndex == i) {
                            this.focusTop = this.drawY;
                            this.focusBottom = this.drawY + rowHeight;
                            // gray gradient stepping every channel by the same amount
                            int shade = 55 / rowHeight + 1;
                            // Packs shade into all three channels. For rowHeight 20, shade is 55 /
                            // 20 + 1 = 3 and step 0x030303, so lines run 0x747474, 0x717171 and
                            // onward until the last two clamp at 0x404040. shade never exceeds 56
                            // and every channel is at least 0x40 before a step, so no channel
                            // borrows from its neighbour.
                            int step = (((shade << 8) + shade) << 8) + shade;
                            int color = 0x777777;
                            for (int y = 0; y < rowHeight; ++y) {
                                if ((color -= step) < 0x404040) {
                                    color = 0x404040;
                                }
                                this.graphics.setColor(color);
                                this.graphics.drawLine(this.drawX, this.drawY + y, this.drawX + innerWidth, this.drawY + y);
                            }
                            this.graphics.setColor(0xFFFFFF);
                            int charCount = 0;
                            this.textX = 0;
                            for (int j = 0; j < this.titles[i].length(); ++j) {
                                if ((this.titles[i].charAt(j) == '\r' || this.titles[i].charAt(j) == '\n') && j < this.titles[i].length() - 1) {
                                    ++j;
                                }
                                this.graphics.drawString(String.valueOf(this.titles[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                                // Here the glyph width is added before the wrap test; on a wrap
                                // the glyph already drawn stays at the end of the old line and
                                // textX restarts at 0.
                                if (charCount > maxChars && this.textX > textWidth) {
                                    charCount = 0;
                                    this.drawY += lineHeight;
                                    this.textX = 0;
                                    continue;
                                }
                                ++charCount;
                            }
                            this.drawY += lineHeight;
                        } else {
                            // Unfocused rows are cleared to black across the row width before
                            // their text is drawn.
                            this.graphics.setColor(0);
                            this.graphics.fillRect(rowX, rowTop, innerWidth, rowHeight);
                            this.graphics.setColor(0xBB9C70);
                            int charCount = 0;
                            this.textX = 0;
                            try {
                                for (int j = 0; j < this.titles[i].length(); ++j) {
                                    if ((this.titles[i].charAt(j) == '\r' || this.titles[i].charAt(j) == '\n') && j < this.titles[i].length() - 1) {
                                        ++j;
                                    }
                                    this.graphics.drawString(String.valueOf(this.titles[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                    this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                                    if (charCount > maxChars && this.textX > textWidth) {
                                        charCount = 0;
                                        this.drawY += lineHeight;
                                        this.textX = 0;
                                        continue;
                                    }
                                    ++charCount;
                                }
                            } catch (Exception exception) {
                                // ignored
                            }
                            this.drawY += lineHeight;
                        }
                        // One-pixel gap between rows; the next row starts below the last drawn
                        // text line.
                        ++this.drawY;
                        this.drawX = rowX;
                        this.contentHeight += rowHeight + 1;
                    }
                    if (this.contentHeight != 0) {
                        this.graphics.setColor(0x222222);
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight(), 4, this.contentHeight);
                        int barHeight = (this.viewHeight - this.headerBg.getHeight()) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.setColor(0x4D4D4D);
                        int barTop = Math.abs(this.scrollY) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight() + barTop, 4, barHeight);
                    }
                } catch (Exception exception) {
                    // ignored
                }
                break;
            }
            case 2: {
                // Typed rows start like text rows, one pixel under the header.
                this.drawY = this.headerBg.getHeight() + 1 + this.scrollY;
                this.drawX = 2;
                int rowHeight = 0;
                int charWidth = this.graphics.getFont().stringWidth("\u6211");
                int lineHeight = this.graphics.getFont().getHeight();
                int innerWidth = this.width - 4 - 2;
                this.contentHeight = 0;
                this.itemCount = this.titles.length;
                this.itemOffsets = new int[this.itemCount + 1];
                this.itemOffsets[0] = this.drawY;
                int offsetIndex = 1;
                int tiles = 0;
                this.textX = 0;
                try {
                    for (int i = 0; i < this.titles.length; ++i) {
                        // Text column: row width less 5 pixels, the arrow icon and one glyph
                        // width.
                        int textWidth = innerWidth - 4 - 1 - this.listMoreIcon.getWidth() - charWidth;
                        this.app.font.stringWidth(this.titles[i]);
                        this.app.font.stringWidth(this.titles[i]);
                        this.app.font.stringWidth(this.contents[i]);
                        this.app.font.stringWidth(this.contents[i]);
                        try {
                            // Fixed height: the header image plus three lines with 1-pixel gaps,
                            // room for one title line and up to two content lines. If the header
                            // image is missing, the previous row's height (or 0 for the first row)
                            // is reused.
                            rowHeight = 3 * (lineHeight + 1) + this.frameHeaders[0][i].getHeight();
                        } catch (Exception exception) {
                            // ignored
                        }
                        int rowX = this.drawX;
                        int rowTop = this.drawY;
                        int rowBottom = this.drawY + rowHeight;
                        this.itemOffsets[offsetIndex] = rowBottom;
                        ++offsetIndex;
                        // Focused row: the focused header image, then coloured tiles and a right
                        // cap chosen by type, a focused bottom frame, the arrow and a hand icon.
                        if (this.focusIndex == i) {
                            this.focusTop = rowTop;
                            this.focusBottom = rowTop + rowHeight;
                            try {
                                this.graphics.drawImage(this.frameHeaders[1][i], rowX, rowTop, Graphics.TOP | Graphics.LEFT);
                            } catch (Exception exception) {
                                // ignored
                            }
                            try {
                                // The focused tile count is based on the orange pieces for both
                                // types.
                                tiles = (innerWidth - this.frameHeaders[1][i].getWidth() - this.orangeRight.getWidth()) / this.orangeCenter.getWidth() + 1;
                            } catch (Exception exception) {
                                // ignored
                            }
                            // Type 0 rows use pink tiles and the Alt bottom frame; any other type
                            // uses orange and the regular focused bottom.
                            if (this.itemTypes[i] == 0) {
                                for (int t = 0; t < tiles; ++t) {
                                    try {
                                        this.graphics.drawImage(this.pinkCenter, rowX + this.frameHeaders[1][i].getWidth() + t * this.pinkCenter.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                    } catch (Exception exception) {
                                        // ignored
                                    }
                                }
                                this.graphics.drawImage(this.pinkRight, rowX + innerWidth - this.orangeRight.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.bottomFrameFocusedAlt, rowX, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                for (int t = 0; t < tiles; ++t) {
                                    try {
                                        this.graphics.drawImage(this.orangeCenter, rowX + this.frameHeaders[1][i].getWidth() + t * this.pinkCenter.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                    } catch (Exception exception) {
                                        // ignored
                                    }
                                }
                                this.graphics.drawImage(this.orangeRight, rowX + innerWidth - this.orangeRight.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.bottomFrameFocused, rowX, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            }
                            // The hand icon sits at the focused row's bottom right, left of the
                            // arrow column.
                            this.graphics.drawImage(this.handIcon, this.width - this.handIcon.getWidth() - 4 - this.listMoreIcon.getWidth() - 3, rowTop + rowHeight - this.handIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                        } else {
                            try {
                                this.graphics.drawImage(this.frameHeaders[0][i], rowX, rowTop, Graphics.TOP | Graphics.LEFT);
                            } catch (Exception exception) {
                                // ignored
                            }
                            try {
                                tiles = (innerWidth - this.frameHeaders[0][i].getWidth() - this.grayRight.getWidth()) / this.grayCenter.getWidth() + 1;
                            } catch (Exception exception) {
                                // ignored
                            }
                            // Unfocused rows use the gray pieces and the plain bottom frame
                            // whatever their type.
                            if (this.itemTypes[i] == 0) {
                                for (int t = 0; t < tiles; ++t) {
                                    try {
                                        this.graphics.drawImage(this.grayCenter, rowX + this.frameHeaders[0][i].getWidth() + t * this.grayCenter.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                    } catch (Exception exception) {
                                        // ignored
                                    }
                                }
                                this.graphics.drawImage(this.grayRight, rowX + innerWidth - this.grayRight.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.bottomFrame, rowX, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                for (int t = 0; t < tiles; ++t) {
                                    try {
                                        this.graphics.drawImage(this.grayCenter, rowX + this.frameHeaders[0][i].getWidth() + t * this.grayCenter.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                    } catch (Exception exception) {
                                        // ignored
                                    }
                                }
                                this.graphics.drawImage(this.grayRight, rowX + innerWidth - this.grayRight.getWidth(), rowTop, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.bottomFrame, rowX, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                                this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        try {
                            // Text begins 2 pixels in and one pixel below the normal header image,
                            // so the header's height sets where the title line falls.
                            this.drawX = rowX + 1 + 1;
                            this.drawY = rowTop + 1 + this.frameHeaders[0][i].getHeight();
                        } catch (Exception exception) {
                            // ignored
                        }
                        // Title colour follows the type: 0xFF61A0 for type 0, 0xFFAE00 otherwise.
                        if (this.itemTypes[i] == 0) {
                            this.graphics.setColor(0xFF61A0);
                        } else {
                            this.graphics.setColor(0xFFAE00);
                        }
                        this.textX = 0;
                        for (int j = 0; j < this.titles[i].length(); ++j) {
                            try {
                                if ((this.titles[i].charAt(j) == '\r' || this.titles[i].charAt(j) == '\n') && j < this.titles[i].length() - 1) {
                                    ++j;
                                }
                            } catch (Exception exception) {
                                // ignored
                            }
                            try {
                                this.graphics.drawString(String.valueOf(this.titles[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                            } catch (Exception exception) {
                                // ignored
                            }
                            // The title is cut to one line: glyphs advance while textX is at least
                            // one glyph short of textWidth; the first glyph past that point is
                            // followed by an ellipsis.
                            if (this.textX < textWidth - charWidth) {
                                try {
                                    this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                                } catch (Exception exception) {
                                    // ignored
                                }
                            } else {
                                this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                                this.graphics.drawString("...", this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                // Setting j to the length ends the loop after the ellipsis.
                                j = this.titles[i].length();
                            }
                        }
                        // Counts content wraps: the first overflow moves to a second line and the
                        // second draws an ellipsis and stops, so content takes at most two lines.
                        int wrappedLines = 0;
                        this.drawY += lineHeight;
                        this.textX = 0;
                        if (this.focusIndex == i) {
                            this.graphics.setColor(0xFFFFFF);
                        } else {
                            this.graphics.setColor(0xD0D0D0);
                        }
                        for (int j = 0; j < this.contents[i].length(); ++j) {
                            // A CR or LF that is not last is shown as a space, and the break
                            // character itself is not drawn below.
                            if ((this.contents[i].charAt(j) == '\r' || this.contents[i].charAt(j) == '\n') && j < this.contents[i].length() - 1) {
                                this.graphics.drawString(" ", this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                this.textX += this.graphics.getFont().stringWidth(" ");
                            }
                            if (this.textX < textWidth - charWidth) {
                                if (this.contents[i].charAt(j) != '\r' && this.contents[i].charAt(j) != '\n') {
                                    this.graphics.drawString(String.valueOf(this.contents[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                    this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.contents[i].charAt(j)));
                                }
                            } else {
                                // The second overflow ends the content with an ellipsis at the
                                // current pen.
                                if (wrappedLines == 1) {
                                    this.graphics.drawString("...", this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                this.textX = 0;
                                this.drawY += lineHeight;
                                ++wrappedLines;
                            }
                        }
                        this.drawX = rowX;
                        // The next row begins 13 pixels under this row's computed bottom, and
                        // contentHeight grows by the same step, rowHeight + 13.
                        this.drawY = rowBottom + 1 + 12;
                        this.contentHeight += rowHeight + 1 + 12;
                    }
                    if (this.contentHeight != 0) {
                        this.graphics.setColor(0x222222);
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight(), 4, this.contentHeight);
                        int barHeight = (this.viewHeight - this.headerBg.getHeight()) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.setColor(0x4D4D4D);
                        int barTop = Math.abs(this.scrollY) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight() + barTop, 4, barHeight);
                    }
                } catch (Exception exception) {
                    // ignored
                }
                break;
            }
            case 3: {
                // The banner layout starts like mode 0, under twice the header height; the banner
                // comes first, then the title entries.
                this.drawY = 2 * this.headerBg.getHeight() + 1 + this.scrollY;
                this.drawX = 2;
                int rowHeight = 0;
                int charWidth = this.graphics.getFont().stringWidth("\u6211");
                int lineHeight = this.graphics.getFont().getHeight();
                int innerWidth = this.width - 4 - 2 - 2;
                this.contentHeight = 0;
                // One extra entry for the banner: with n titles and n header images, 2n + 1
                // entries.
                this.itemCount = this.frameHeaders[0].length + this.titles.length + 1;
                // Sized two beyond itemCount.
                this.itemOffsets = new int[this.itemCount + 1 + 1];
                this.itemOffsets[0] = this.drawY;
                int offsetIndex = 1;
                // One-pixel gap above the banner, counted in contentHeight too.
                ++this.drawY;
                ++this.contentHeight;
                // Scales the banner once it reaches 80 percent of the screen width, because the
                // integer ratio must exceed 7: on a 240-pixel screen a 200-pixel banner gives 2000
                // / 240 = 8 and is scaled to 168, while 190 gives 7 and is left alone. The scaled
                // image replaces the field, so later paints see 168 * 10 / 240 = 7 and do not
                // scale again.
                if (this.banner.getWidth() * 10 / this.width > 7) {
                    this.banner = AppConfig.scaleImage(this.banner, this.width * 7 / 10);
                }
                // Focus 0 is the banner: an orange rectangle one pixel larger on every side is
                // filled behind it as a border.
                if (this.focusIndex == 0) {
                    this.focusTop = this.drawY;
                    this.focusBottom = this.drawY + this.banner.getHeight();
                    this.graphics.setColor(0xFFAE00);
                    this.graphics.fillRect(this.drawX + innerWidth / 2 - this.banner.getWidth() / 2 - 1, this.drawY - 1, this.banner.getWidth() + 2, this.banner.getHeight() + 2);
                }
                this.graphics.drawImage(this.banner, this.drawX + innerWidth / 2 - this.banner.getWidth() / 2, this.drawY, Graphics.TOP | Graphics.LEFT);
                if (this.focusIndex == 0) {
                    // The hand icon is drawn at the banner's lower right when the banner has
                    // focus.
                    this.graphics.drawImage(this.handIcon, this.width - 2 * this.handIcon.getWidth(), this.drawY - 1 + this.banner.getHeight() - this.handIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                this.drawY += this.banner.getHeight() + 5;
                // contentHeight takes the banner plus a 5-pixel gap and a further 40 pixels, while
                // drawY advances only by banner + 5.
                this.contentHeight = this.contentHeight + (this.banner.getHeight() + 5 + 40);
                // Unlike the other slots, index 1 stores the banner height plus 1 rather than a
                // screen position: contentHeight is 1 + banner + 45 here, minus 45.
                this.itemOffsets[1] = this.contentHeight - 5 - 40;
                ++offsetIndex;
                this.drawX = 2;
                int rowY = this.drawY;
                try {
                    for (int i = 0; i < this.titles.length; ++i) {
                        // Entry numbering is shifted by one for the banner: title i's header bar
                        // is 2i + 1 and its body 2i + 2.
                        if (this.focusIndex == (i << 1) + 1) {
                            this.focusTop = rowY;
                            this.focusBottom = rowY + this.moreButtonFocused.getHeight();
                            this.graphics.drawImage(this.frameHeaders[1][i], this.drawX, rowY, Graphics.TOP | Graphics.LEFT);
                            int tiles = (innerWidth - this.frameHeaders[1][i].getWidth() - this.moreButtonFocused.getWidth()) / this.moreButtonBgFocused.getWidth() + 1;
                            for (int t = 0; t < tiles; ++t) {
                                this.graphics.drawImage(this.moreButtonBgFocused, this.drawX + this.frameHeaders[1][i].getWidth() + t * this.moreButtonBgFocused.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                            }
                            this.graphics.drawImage(this.moreButtonFocused, this.drawX + innerWidth - this.moreButtonFocused.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.graphics.drawImage(this.frameHeaders[0][i], this.drawX, rowY, Graphics.TOP | Graphics.LEFT);
                            int tiles = (innerWidth - this.frameHeaders[0][i].getWidth() - this.moreButton.getWidth()) / this.moreButtonBg.getWidth() + 1;
                            for (int t = 0; t < tiles; ++t) {
                                this.graphics.drawImage(this.moreButtonBg, this.drawX + this.frameHeaders[0][i].getWidth() + t * this.moreButtonBg.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                            }
                            this.graphics.drawImage(this.moreButton, this.drawX + innerWidth - this.moreButton.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        this.itemOffsets[offsetIndex] = rowY + 1 + this.frameHeaders[0][i].getHeight();
                        ++offsetIndex;
                        this.drawX = 0;
                        this.drawY += 1 + this.frameHeaders[0][i].getHeight();
                        this.contentHeight += 1 + this.frameHeaders[0][i].getHeight();
                        if (this.focusIndex == (i << 1) + 1 + 1) {
                            this.graphics.drawImage(this.topFrameFocused, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.graphics.drawImage(this.topFrame, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        int iconHeight = 2 + this.icons[i].getHeight() + 1;
                        int textWidth = innerWidth - 10 - this.icons[i].getWidth() - charWidth * 2 - this.listMoreIcon.getWidth();
                        int titleLines = this.app.font.stringWidth(this.titles[i]) / textWidth;
                        if (this.app.font.stringWidth(this.titles[i]) % textWidth != 0) {
                            ++titleLines;
                        }
                        int contentLines = this.app.font.stringWidth(this.contents[i]) / textWidth;
                        if (this.app.font.stringWidth(this.contents[i]) % textWidth != 0) {
                            ++contentLines;
                        }
                        int maxChars = textWidth / charWidth;
                        int textHeight = (titleLines + contentLines) * lineHeight;
                        if (iconHeight > textHeight) {
                            rowHeight = iconHeight;
                        } else {
                            rowHeight = textHeight;
                        }
                        int rowTop = this.drawY;
                        int rowBottom = this.drawY + rowHeight;
                        this.itemOffsets[offsetIndex] = rowBottom;
                        ++offsetIndex;
                        if (this.focusIndex == (i << 1) + 1 + 1) {
                            this.focusTop = rowTop;
                            this.focusBottom = rowTop + rowHeight;
                            this.graphics.drawImage(this.bottom2FrameFocused, 0, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.graphics.drawImage(this.bottom2Frame, 0, rowTop + rowHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        this.graphics.drawImage(this.listMoreIcon, this.viewWidth - 4 - this.listMoreIcon.getWidth() - 1, rowTop + rowHeight / 2 - this.listMoreIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        this.graphics.drawImage(this.icons[i], 7, rowTop + 1 + 5, Graphics.TOP | Graphics.LEFT);
                        this.drawX = 1 + this.icons[i].getWidth() + 10 + 1;
                        this.drawY = rowTop + 1 + 5;
                        if (this.focusIndex == (i << 1) + 1 + 1) {
                            this.graphics.setColor(0xFFBA26);
                        } else {
                            this.graphics.setColor(0xACCC16);
                        }
                        int titleCount = 0;
                        this.textX = 0;
                        for (int j = 0; j < this.titles[i].length(); ++j) {
                            if ((this.titles[i].charAt(j) == '\r' || this.titles[i].charAt(j) == '\n') && j < this.titles[i].length() - 1) {
                                ++j;
                            }
                            this.graphics.drawString(String.valueOf(this.titles[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                            if (titleCount > maxChars && this.textX > textWidth) {
                                this.textX = 0;
                                titleCount = 0;
                                this.drawY += lineHeight;
                                continue;
                            }
                            ++titleCount;
                            this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.titles[i].charAt(j)));
                        }
                        if (titleCount != 0) {
                            this.drawY += lineHeight;
                        }
                        int contentCount = 0;
                        this.textX = 0;
                        if (this.focusIndex == (i << 1) + 1 + 1) {
                            this.graphics.setColor(0xFFFFFF);
                        } else {
                            this.graphics.setColor(0xCCCCCC);
                        }
                        for (int j = 0; j < this.contents[i].length(); ++j) {
                            if ((this.contents[i].charAt(j) == '\r' || this.contents[i].charAt(j) == '\n') && j < this.contents[i].length() - 1) {
                                ++j;
                            }
                            this.graphics.drawString(String.valueOf(this.contents[i].charAt(j)), this.drawX + this.textX, this.drawY, Graphics.TOP | Graphics.LEFT);
                            if (contentCount > maxChars && this.textX > textWidth) {
                                this.textX = 0;
                                contentCount = 0;
                                this.drawY += lineHeight;
                                continue;
                            }
                            ++contentCount;
                            this.textX += this.graphics.getFont().stringWidth(String.valueOf(this.contents[i].charAt(j)));
                        }
                        this.drawX = 2;
                        rowY = rowTop + (rowHeight + this.moreBar.getHeight());
                        this.drawY = rowY;
                        this.contentHeight += rowHeight + this.moreBar.getHeight();
                    }
                    if (this.contentHeight != 0) {
                        this.graphics.setColor(0x222222);
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight(), 4, this.contentHeight);
                        int barHeight = (this.viewHeight - this.headerBg.getHeight()) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.setColor(0x4D4D4D);
                        int barTop = Math.abs(this.scrollY) * (this.viewHeight - this.headerBg.getHeight()) / this.contentHeight;
                        this.graphics.fillRect(this.width - 4, this.headerBg.getHeight() + barTop, 4, barHeight);
                    }
                } catch (Exception exception) {
                    // ignored
                }
                // The subtitle bar is drawn over the top rows, as in mode 0.
                this.drawSubtitleBar();
                break;
            }
            default:
                break;
        }
        // The header is redrawn last so it sits above rows scrolled under it.
        this.drawHeader();
    }

    // Scrolls the content up and records how far it moved since the last focus change
    private void scrollBy(int n) {
        this.scrollY -= n;
        this.scrolledAmount += n;
    }

    /**
     * Moves focus one entry back and scrolls down by that entry's height, using offsets from the
     * last paint, so paint must have run since the list was set. scrolledAmount is cleared first,
     * and scrollY is clamped so content never moves below the top.
     */
    public final void moveUp() {
        switch (this.mode) {
            case 0: {
                if (Math.abs(this.scrollY) >= 0) {
                    this.scrolledAmount = 0;
                    --this.focusIndex;
                    // At the first entry focus stays at 0 and scroll resets; the step for entry 0
                    // is still added below and then clamped back to 0.
                    if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                        this.scrollY = 0;
                    }
                    // Example: offsets 60, 95, 160 and focus moving from 2 to 1 add 160 - 95 = 65;
                    // scrollY -100 becomes -35, while -40 would become 25 and be clamped to 0.
                    this.scrollY += this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex];
                    if (this.scrollY > 0) {
                        this.scrollY = 0;
                        return;
                    }
                }
                break;
            }
            case 1: {
                if (Math.abs(this.scrollY) >= 0) {
                    this.scrolledAmount = 0;
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                        this.scrollY = 0;
                    }
                    this.scrollY += this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex];
                    if (this.scrollY > 0) {
                        this.scrollY = 0;
                        return;
                    }
                }
                break;
            }
            case 2: {
                if (Math.abs(this.scrollY) >= 0) {
                    this.scrolledAmount = 0;
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                        this.scrollY = 0;
                    }
                    this.scrollY += this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex];
                    if (this.scrollY > 0) {
                        this.scrollY = 0;
                        return;
                    }
                }
                break;
            }
            case 3: {
                if (Math.abs(this.scrollY) >= 0) {
                    this.scrolledAmount = 0;
                    --this.focusIndex;
                    // Reaching the banner, or trying to go above it, jumps straight to the top;
                    // other entries step back by their height.
                    if (this.focusIndex <= 0) {
                        this.focusIndex = 0;
                        this.scrollY = 0;
                    } else {
                        this.scrollY += this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex];
                    }
                    if (this.scrollY > 0) {
                        this.scrollY = 0;
                        return;
                    }
                }
                break;
            }
            // Same as mode 0 but without the early return, so the clamp is the last step either
            // way.
            case 4: {
                if (Math.abs(this.scrollY) >= 0) {
                    this.scrolledAmount = 0;
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                        this.scrollY = 0;
                    }
                    this.scrollY += this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex];
                    if (this.scrollY > 0) {
                        this.scrollY = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Advances focus, scrolling content up while the scroll stays within the limit contentHeight -
     * viewHeight + 40; past that limit focus moves without scrolling. Each mode decides
     * differently when a scroll also moves the focus.
     */
    public final void moveDown() {
        switch (this.mode) {
            case 0: {
                // Example: contentHeight 800 and viewHeight 300 give a limit of 540, so scrolling
                // continues while abs(scrollY) is at most 540.
                if (Math.abs(this.scrollY) <= this.contentHeight - this.viewHeight + 40) {
                    // Leaving the first entry, or sitting on the last, does not scroll; otherwise
                    // content moves up by the focused entry's height before focus advances.
                    if (this.focusIndex != 0 && this.focusIndex < this.itemCount - 1) {
                        this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]);
                    }
                    ++this.focusIndex;
                    // On the last entry focus is clamped and the break clears scrolledAmount
                    // below; a normal advance returns and keeps the running total.
                    if (this.focusIndex > this.itemCount - 1) {
                        this.focusIndex = this.itemCount - 1;
                        break;
                    }
                    return;
                }
                ++this.focusIndex;
                if (this.focusIndex > this.itemCount - 1) {
                    this.focusIndex = this.itemCount - 1;
                }
                this.scrolledAmount = 0;
                return;
            }
            case 1: {
                // Scrolls only within the limit plus one font line, and only once content is
                // already scrolled past half the view or the focused row's bottom,
                // itemOffsets[focusIndex + 1], lies below half the view; near the top, focus moves
                // without scrolling.
                if (Math.abs(this.scrollY) <= this.contentHeight - this.viewHeight + 40 + this.graphics.getFont().getHeight()
                        && (Math.abs(this.scrollY) > (this.viewHeight - this.originY) / 2 || this.itemOffsets[this.focusIndex] + (this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]) > (this.viewHeight - this.originY) / 2)) {
                    this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]);
                    // Focus follows once scrolledAmount passes the row height less the header
                    // height. Since each call scrolls a full row, a positive header height lets
                    // the first call pass: row 60 and header 30 give 60 > 30.
                    if (this.scrolledAmount > this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex] - this.headerBg.getHeight()) {
                        ++this.focusIndex;
                        this.scrolledAmount = 0;
                    }
                    if (this.focusIndex > this.itemCount - 1) {
                        this.focusIndex = this.itemCount - 1;
                        break;
                    }
                    return;
                }
                // Beyond the limit, or while the row is still in the upper half, focus steps down
                // and the running total resets.
                ++this.focusIndex;
                if (this.focusIndex > this.itemCount - 1) {
                    this.focusIndex = this.itemCount - 1;
                }
                this.scrolledAmount = 0;
                return;
            }
            case 2: {
                // Mode 2 scrolls by the focused row's height on every call under the limit, then
                // compares the total with the row's top offset plus the header height.
                if (Math.abs(this.scrollY) <= this.contentHeight - this.viewHeight + 40) {
                    this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]);
                    int n;
                    // For the first row the threshold is lowered by half its height. Example:
                    // offsets 31 and 131 with a 30-pixel header scroll 100; n is 50, the threshold
                    // 31 + 30 - 50 = 11, and 100 > 11 advances focus.
                    if (this.focusIndex == 0) {
                        n = (this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]) / 2;
                    } else {
                        n = 0;
                    }
                    if (this.scrolledAmount > this.itemOffsets[this.focusIndex] + this.headerBg.getHeight() - n) {
                        ++this.focusIndex;
                        this.scrolledAmount = 0;
                    }
                    if (this.focusIndex > this.itemCount - 1) {
                        this.focusIndex = this.itemCount - 1;
                        this.scrolledAmount = 0;
                    }
                    return;
                }
                ++this.focusIndex;
                if (this.focusIndex > this.itemCount - 1) {
                    this.focusIndex = this.itemCount - 1;
                }
                this.scrolledAmount = 0;
                return;
            }
            case 3: {
                if (Math.abs(this.scrollY) <= this.contentHeight - this.viewHeight + 40) {
                    // Leaving the banner first scrolls by itemOffsets[0], the list's top y, less
                    // the header height.
                    if (this.focusIndex == 0) {
                        this.scrollBy(this.itemOffsets[this.focusIndex] - this.headerBg.getHeight());
                    }
                    // Even entries (banner and bodies) scroll by their height plus a header
                    // height, odd ones (header bars) by their height minus it; the last entry does
                    // not scroll.
                    if (this.focusIndex < this.itemCount - 1 && this.focusIndex % 2 == 0) {
                        this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex] + this.headerBg.getHeight());
                    } else if (this.focusIndex < this.itemCount - 1 && this.focusIndex % 2 == 1) {
                        this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex] - this.headerBg.getHeight());
                    }
                    int n;
                    if (this.focusIndex == 0) {
                        n = (this.viewHeight - this.headerBg.getHeight()) / 2;
                    } else {
                        n = 0;
                    }
                    // Focus advances once the total exceeds the entry height less the banner
                    // height, and less half the visible area as well when leaving the banner.
                    if (this.scrolledAmount > this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex] - n - this.banner.getHeight()) {
                        ++this.focusIndex;
                        this.scrolledAmount = 0;
                    }
                    if (this.focusIndex > this.itemCount - 1) {
                        this.focusIndex = this.itemCount - 1;
                        this.scrolledAmount = 0;
                    }
                    return;
                }
                ++this.focusIndex;
                if (this.focusIndex > this.itemCount - 1) {
                    this.focusIndex = this.itemCount - 1;
                }
                this.scrolledAmount = 0;
                return;
            }
            case 4: {
                // Mirrors mode 2's step with mode 3's banner threshold; its clamp path falls
                // through to the shared reset below.
                if (Math.abs(this.scrollY) <= this.contentHeight - this.viewHeight + 40) {
                    this.scrollBy(this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex]);
                    int n;
                    if (this.focusIndex == 0) {
                        n = (this.viewHeight - this.headerBg.getHeight()) / 2;
                    } else {
                        n = 0;
                    }
                    if (this.scrolledAmount > this.itemOffsets[this.focusIndex + 1] - this.itemOffsets[this.focusIndex] - n - this.banner.getHeight()) {
                        ++this.focusIndex;
                        this.scrolledAmount = 0;
                    }
                    if (this.focusIndex > this.itemCount - 1) {
                        this.focusIndex = this.itemCount - 1;
                        this.scrolledAmount = 0;
                    }
                    return;
                }
                ++this.focusIndex;
                if (this.focusIndex > this.itemCount - 1) {
                    this.focusIndex = this.itemCount - 1;
                }
                break;
            }
            default:
                return;
        }
        // Reached by the clamp breaks in modes 0 and 1 and by mode 4 past its limit.
        this.scrolledAmount = 0;
    }

    /**
     * Draws the left cap at the origin, tiles the background to the full width and prints the
     * title on top.
     */
    private void drawHeader() {
        this.graphics.drawImage(this.headerLeft, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        // Tiling starts at the cap's right edge and steps by tile width until x reaches width; the
        // last tile may extend past the screen.
        for (int x = this.headerLeft.getWidth(); x < this.width; x += this.headerBg.getWidth()) {
            this.graphics.drawImage(this.headerBg, x, this.originY, Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.setColor(0xFFAE00);
        // The title is centered vertically within the header using AppConfig's font height,
        // starting at the cap's right edge.
        this.graphics.drawString(this.title, this.headerLeft.getWidth(), this.headerBg.getHeight() / 2 - this.app.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a 22-pixel gradient band at fixed y 24 to 45 with the subtitle centered in white; its
     * position does not follow the header height.
     */
    private void drawSubtitleBar() {
        int step = 0x030303;
        int color = 0x777777;
        // Each line is 0x030303 darker, 0x747474 on the first, and from the 19th line on the value
        // clamps at 0x404040.
        for (int i = 0; i < 22; ++i) {
            if ((color -= step) < 0x404040) {
                color = 0x404040;
            }
            this.graphics.setColor(color);
            this.graphics.drawLine(0, i + 24, this.width, i + 24);
        }
        this.graphics.setColor(0xFFFFFF);
        // x comes from AppConfig.centerTextX; y 26 sits 2 pixels into the band.
        this.graphics.drawString(this.subtitle, this.app.centerTextX(this.subtitle), 26, Graphics.TOP | Graphics.LEFT);
    }

    public final int getFocusIndex() {
        // Modes 0 to 2 return the raw entry index. In modes 3 and 4 the banner slot is removed, so
        // title entries keep mode 0 numbering: header bar 2i and body 2i + 1.
        if (this.mode != 3 && this.mode != 4) {
            return this.focusIndex;
        }
        // 1999 marks the banner entry
        return this.focusIndex == 0 ? 1999 : this.focusIndex - 1;
    }

    /**
     * Builds a rows-by-columns image table from resource names under /res/, sized by the first
     * row's length, so headerNames needs at least one row. A name that fails to load gets
     * AppConfig.defaultImage().
     */
    private void loadFrameHeaders(String[][] headerNames) {
        this.frameHeaders = new Image[headerNames.length][headerNames[0].length];
        for (int i = 0; i < headerNames.length; ++i) {
            for (int j = 0; j < headerNames[i].length; ++j) {
                try {
                    this.frameHeaders[i][j] = Image.createImage("/res/" + headerNames[i][j]);
                }
                catch (Exception exception) {
                    this.frameHeaders[i][j] = AppConfig.defaultImage();
                }
            }
        }
    }

    /**
     * Decodes one image per byte array; a null or undecodable entry becomes
     * AppConfig.defaultImage(), so icons has an entry for every input slot.
     */
    private void loadIcons(byte[][] iconData) {
        this.icons = new Image[iconData.length];
        for (int i = 0; i < iconData.length; ++i) {
            try {
                this.icons[i] = Image.createImage(iconData[i], 0, iconData[i].length);
            }
            catch (Exception exception) {
                this.icons[i] = AppConfig.defaultImage();
            }
        }
    }
}
