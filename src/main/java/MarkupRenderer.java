/*
 * Lays out and paints a scrollable page described by a tag string: builder methods write that
 * string into Markup from icons, text and coupon fields, and render() parses it into tags and
 * draws each one on the host's Graphics. A page needs setArea (window size and Graphics) and
 * loadHeader (title and header images) before render, then a builder fills Markup. Each render()
 * call repaints from scratch and recomputes totalHeight as it goes. Layout state lives in fields
 * shared across the tag cases: cursorX and cursorY hold the pen, while lineStartX and lineHeight
 * tell the next text tag where it may flow. scrollUp, scrollDown and resetScroll move scrollOffset
 * within the totalHeight measured by the last render, and render shifts all content by that offset
 * before painting the header and scroll bar on top.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarkupRenderer {
    /**
     * Tag string painted by render(); each tag name from tagNames is followed by its content,
     * which runs up to the next "<tag".
     */
    private String Markup;

    /**
     * Supplies the screen width, the Graphics to draw on, the header font and text centring.
     */
    private AppConfig host;

    private int windowWidth;

    private int windowHeight;

    private int windowTop;

    private int windowLeft;

    private Graphics graphics;

    private int displayHeight;

    /**
     * Content height summed during the last render, plus 40; the scroll limits and the scroll bar
     * read it, so it is stale until render has run.
     */
    private int totalHeight;

    /**
     * Zero or negative; added to every y in render, so content moves up as the user scrolls down.
     */
    private int scrollOffset;

    private String viewName;

    private int scrollPosition;

    private Image headerLeft;

    private Image headerBg;

    /**
     * Image for <tagimg> and <tagimgc>; render may replace it with a scaled copy, so later renders
     * reuse the smaller image.
     */
    private Image tempImage;

    private int contentWidth;

    private int cursorX;

    private int cursorY;

    /**
     * x where the next <tagtxt> starts; when it equals cursorX the text wraps from there,
     * otherwise the text first fills rows to the right of a preceding image or starts after a
     * break.
     */
    private int lineStartX;

    /**
     * Height of the last drawn element, read by the next text or break tag; the coupon cases and
     * side text also store an absolute y in it.
     */
    private int lineHeight;

    private int imageCount = 0;

    /**
     * Scratch x offset inside the current text row, reset by each text case.
     */
    private int _sx;

    /**
     * Scratch count of wrapped rows for the current text tag.
     */
    private int ln;

    /**
     * The position in this array is the tag type that render's switch dispatches on. Every name
     * ends with '>', so none is a prefix of another: "<tagico>" does not occur inside "<tagicoc>".
     */
    private final String[] tagNames = new String[] { "<tagimg>", "<tagimgc>",
        "<tagico>", "<tagicoc>", "<tagicor>", "<tagicoctn>", "<tagtxt>",
        "<tagbr>", "<tagbnr>", "<tagvponcoll>", "<tagvpon>", "<tagend>",
        "<tagnl>", "<tagtxt2>" };

    /**
     * Per tag, its offset in the Markup remainder left after the previous tag's name was cut off,
     * not its offset in the full Markup.
     */
    private int[] tagNameIndex;

    /**
     * Only its length is used, to size the per-tag arrays.
     */
    private int[] tagRefPosition;

    /**
     * Per tag, its index into tagNames.
     */
    private int[] tagTypeRef;

    private Image couponLogo;

    private Image bannerImage;

    /**
     * Icon drawn at the top left of each coupon frame; its height sets where the frame's edges
     * run.
     */
    private Image defaultImage;

    /**
     * Maps a file name under /res/ to its loaded image; loadImage replaces the whole table when it
     * is full.
     */
    private Hashtable imageCache = new Hashtable();

    /**
     * Jumps to the bottom using the last render's totalHeight: with totalHeight 600 and
     * windowHeight 320 the offset becomes -600 + 320 - 40 = -320.
     */
    public final void resetScroll() {
        scrollOffset = -totalHeight + windowHeight -
        40;
    }

    public MarkupRenderer(AppConfig appConfig) {
        host = appConfig;
    }

    /**
     * Resets scroll and reloads the header and coupon icons. A failed load is swallowed, so that
     * field and those after it keep their earlier values; render needs headerLeft and headerBg
     * loaded.
     */
    public final void loadHeader(String headerText) {
        scrollOffset = 0;
        viewName = headerText;
        try {
            headerLeft = Image.createImage("/res/header_left.png");
            headerBg = Image.createImage("/res/header_bg.png");
            defaultImage =
                Image.createImage("/res/icon_vpon_code.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Only height is used; the window sits at 0,0 and its width comes from the host. The host's
     * current Graphics is stored here, and render draws on it until setArea runs again.
     */
    public final void setArea(int posX, int posY, int width, int height) {
        windowLeft = 0;
        windowTop = 0;
        windowHeight = height;
        windowWidth = host.getWidth();
        displayHeight = height;
        graphics = host.graphics;
    }

    /**
     * Lists each keyword in brackets followed by its name, each as its own text tag, then a fixed
     * closing text. It loops over names, so keywords needs at least as many entries. Each keyword
     * needs 16 or more characters, because substring(0, 16) throws otherwise, and the array is
     * overwritten with the truncated keys. Unlike the other builders it skips convertNewlines, so
     * there is no padding icon and scroll is not reset.
     */
    public final void buildTextList(String[] keywords, String[] names) {
        Markup = "";
        for (int j = 0; j < names.length; j++) {
            keywords[j] = keywords[j].substring(0, 16);
            Markup += "<tagtxt>[" + keywords[j] + "]";
            Markup += "<tagtxt>" + names[j];
        }
        Markup += "<tagtxt>" + "<\u4e00\u8d77\u4f86\u8f38\u5165\u597d\u5eb7\u8a0a\u606f\u5594...>";
        Markup += "<tagend>";
    }

    /**
     * The "img" after <tagimg> is ignored by render, which draws tempImage instead; a null image
     * leaves the tag out.
     */
    public final void buildImageText(Image image, String articlePartOnlyForCouponsOnly) {
        scrollOffset = 0;
        tempImage = image;
        Markup = "";
        if (image != null) {
            Markup += "<tagimg>" + "img";
        }
        Markup += "<tagtxt>" + articlePartOnlyForCouponsOnly;
        Markup += "<tagend>";
        // Adds padding tags, turns line breaks into text tags and replaces Markup with the result.
        convertNewlines(Markup);
        // Keeps the current title but reloads the header images that render needs.
        loadHeader(viewName);
    }

    /**
     * Builds a right-aligned logo, then category and merchant rows, then a row of six stars from a
     * rating in tenths: "37" gives 3 full, 1 half and 2 empty stars. A non-numeric rating throws
     * NumberFormatException, and above 60 the empty count goes negative, so its loop adds none.
     */
    public final void buildRatingMarkup(String category, String merchant, String rating, String address) {
        int score = Integer.parseInt(rating);
        int fullStarCount = score / 10;
        int halfStarCount =
            score % 10 >= 5 ? 1 : 0;
        int emptyStarCount = 6 - fullStarCount - halfStarCount;
        Markup = "<tagicor>" + "logo100-25_ipeen.png" + "<tagico>"
            + "icon_food_cat.png" + "<tagtxt>" + category + "<tagico>"
            + "icon_recommand_food.png" + "<tagtxt>" + merchant + "<tagico>"
            + "icon_score.png";
        for (int k = 0; k < fullStarCount; k++) {
            Markup += "<tagicoctn>" + "icon_star01.png";
        }
        for (int k = 0; k < halfStarCount; k++) {
            Markup += "<tagicoctn>" + "icon_star02.png";
        }
        for (int k = 0; k < emptyStarCount; k++) {
            Markup += "<tagicoctn>" + "icon_star03.png";
        }
        // The break moves below the star row, since inline icons do not advance cursorY.
        Markup += "<tagbr>" + "<tagtxt>" + address + "<tagend>";

        convertNewlines(Markup);
        loadHeader(viewName);
    }

    /**
     * Replaces Markup without touching the title or header images, so loadHeader must already have
     * run; the trailing blank icon and text add space before the break.
     */
    public final void buildContentBlock(String screeningCriteria, String deadline, String remark) {
        convertNewlines ("<tagico>" + "icon_content.png" + "<tagtxt>" + screeningCriteria + "<tagico>" + "icon_rules.png" +
                "<tagtxt>" + deadline + "<tagico>" +
                "icon_time.png" + "<tagtxt>" + remark +
                "<tagico>" + "noicon.png" + "<tagtxt>" +
                " " + "<tagbr>" + "<tagend>");
    }

    /**
     * The coupon code becomes the content of <tagvpon>, which render draws inside a frame,
     * followed by rows for the description and notes.
     */
    public final void buildVponBlock(String couponCode, String description, String notes) {
        convertNewlines ("<tagvpon>" + couponCode + "<tagico>" +
                "icon_content.png" + "<tagtxt>" + description +
                "<tagico>" + "icon_rules.png" + "<tagtxt>" +
                notes + "<tagend>");
    }

	 /**
	  * Logo types other than 0 and 1 leave the logo name empty. The logo name travels inside the
	  * <tagvponcoll> content after the <imgtagvponcoll> marker, and render splits it off; the
	  * marker does not start with "<tag", so it does not end the content.
	  */
	 public final void buildCouponBlock(int couponLogoType, String couponCode, String description, String notes, String expireDate) {
		 String logoName = "";
		 if(couponLogoType == 0){
			 logoName = "coupon_logo_twmotel.png";
		 }else if(couponLogoType == 1){
			 logoName = "coupon_logo_ttnews.png";
		 }
		 
		 convertNewlines ("<tagvponcoll>" + couponCode + "<imgtagvponcoll>" + logoName + "<tagico>" +
	                "icon_content.png" + "<tagtxt>" + description +
	                "<tagico>" + "icon_rules.png" + "<tagtxt>" +
	                notes + "<tagico>" +"icon_time.png" + "<tagtxt>" +
	                expireDate + "<tagend>");
	}

	 /**
	  * Same layout as buildCouponBlock, with a fixed logo and no expiry row.
	  */
	 public final void buildCollapsedBlock(String couponCode, String description, String notes) {
		 convertNewlines ("<tagvponcoll>" + couponCode + "<imgtagvponcoll>logo100-25_ipeen.png" + "<tagico>" +
	                "icon_content.png" + "<tagtxt>" + description +
	                "<tagico>" + "icon_rules.png" + "<tagtxt>" +
	                notes + "<tagend>");
	}
 
    // Line breaks in the text become new text tags.
    public final void convertNewlines(String originalTxt) {
        // A CRLF pair becomes two text tags, the second one empty; after ordinary wrapped text
        // that empty tag only adds a 30-pixel gap.
        scrollOffset = 0;
        // The leading empty icon tag pads the top of the page.
        String tempStr = "<tagico>" + "noicon.png" + originalTxt;
        char[] chars = tempStr.toCharArray();
        String localString1 = "";
        for (int m = 0; m < chars.length; m++)
          if ((chars[m] == '\n') || (chars[m] == '\r'))
            localString1 = localString1 + "<tagtxt>";
          else
            localString1 = localString1 + String.valueOf(chars[m]);
        // A closing padding icon, a blank text and a break leave room below the last element.
        Markup = localString1 + "<tagico>" + "noicon.png" +
          "<tagtxt>" + " " + "<tagbr>" +
          "<tagend>";
    }

    public final void render() {
        int lineHeight_kai;
        // The width of one sample character is the per-character estimate used in row limits and
        // coupon character counts.
        int width_kai = graphics.getFont().stringWidth("\u6211");
        lineHeight_kai = graphics.getFont().getHeight();
        // Content starts 5 px under the header, shifted up by the non-positive scroll offset.
        cursorY = headerBg.getHeight() + scrollOffset + 5;
        cursorX = 5;
        // Each render starts its rows at the left margin, whatever the last page left.
        lineStartX = cursorX;
        totalHeight = 0;
        // Leaves 5 px margins on each side and 4 px for the scroll bar: a 240-pixel window gives
        // 226.
        contentWidth = windowWidth - 5 - 5 - 4;
        graphics.setColor(0x303030);
        graphics.fillRect(windowLeft, windowTop, windowWidth, displayHeight);
        String str = Markup;
        int col = 0;
        // -2 marks that no tag has been found yet in this pass, since indexOf uses -1 for not
        // found.
        int tagIndex = -2;
        int tagPos = 0;
        // find the position and type of every tag
        tagRefPosition = AppConfig.splitByTag(str, "<tag");
        tagTypeRef = new int[tagRefPosition.length];
        tagNameIndex = new int[tagRefPosition.length];
        // Each pass takes the earliest occurrence of any tag name in the remaining text, records
        // its offset there, then cuts the text after that name. For
        // "<tagico>a.png<tagtxt>hi<tagend>" the offsets are 0, 5 and 2, with types 2, 6 and 11.
        for (int i = 0; i < tagRefPosition.length; i++) {
            for (int j = 0; j < tagNames.length; j++) {
                int curTokenPos = str.indexOf(tagNames[j]);
                if (((tagIndex >= curTokenPos) && (curTokenPos != -1)) ||
                        ((tagIndex == -2) && (curTokenPos != -1))) {
                    tagIndex = curTokenPos;
                    tagPos = j;
                }
            }
            tagNameIndex[i] = tagIndex;
            tagTypeRef[i] = tagPos;
            str = str.substring(tagIndex + tagNames[tagPos].length());
            tagIndex = -2;
        }
        String[] tagContent = new String[tagTypeRef.length];
        String tempStr = Markup;
        // Repeats the same cuts so each recorded offset applies to tempStr, and takes the text up
        // to the next "<tag" as the content: in the example above the contents are "a.png", "hi"
        // and "".
        for (int k = 0; k < tagTypeRef.length; k++) {
            tagContent[k] = tempStr.substring(tagNameIndex[k]);
            tagContent[k] = tagContent[k].substring(tagNames[tagTypeRef[k]].length());
            int endIndex = tagContent[k].indexOf("<tag");
            // For the last tag indexOf returns -1, so substring throws and is caught, and the
            // content keeps everything after the tag name.
            try {
                tagContent[k] = tagContent[k].substring(0, endIndex);
                tempStr = tempStr.substring(tagNameIndex[k] + tagNames[tagTypeRef[k]].length());
            } catch (Exception ex) {
            }
            // Each case draws at cursorX and cursorY and leaves cursorY, lineStartX and lineHeight
            // for the tag after it; only some cases add to totalHeight.
            switch (tagTypeRef[k]) {
                case 0: // "<tagimg>"
                    cursorX = 5;
                    // Integer test for images at least 80% of the window width: in a 240-pixel
                    // window a 192-pixel image gives 8 and is shrunk to 168 px, while a 190-pixel
                    // image gives 7 and is kept.
                    if (tempImage.getWidth() * 10 / windowWidth > 7) {
                        tempImage = AppConfig.scaleImage(tempImage, windowWidth * 7 / 10);
                    }
                    graphics.drawImage(tempImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                    // cursorY does not move, so the next text tag flows to the right of the image
                    // for the image's height, starting at lineStartX.
                    lineHeight = tempImage.getHeight() + 5;
                    lineStartX = cursorX + tempImage.getWidth() + 5;
                    break;
                case 1: // "<tagimgc>"
                    cursorX = 5;

                    if (tempImage.getWidth() * 10 / windowWidth > 7) {
                        tempImage = AppConfig.scaleImage(tempImage, windowWidth * 7 / 10);
                    }

                    // Centred within contentWidth; the pen then moves below the image.
                    graphics.drawImage(
                            tempImage,
                            cursorX + contentWidth / 2 -
                            tempImage.getWidth() / 2,
                            cursorY, Graphics.TOP | Graphics.LEFT);
                    cursorY += tempImage.getHeight() + 5;
                    totalHeight += tempImage.getHeight() + 5;
                    lineHeight = tempImage.getHeight() + 5;
                    lineStartX = cursorX;
                    break;
                case 2: // "<tagico>"
                    cursorX = 5;
                    // Left-aligned icon on its own row; loadImage is called several times, but
                    // after the first load it hits the cache.
                    graphics.drawImage(loadImage(tagContent[k]), cursorX,
                                       cursorY, Graphics.TOP | Graphics.LEFT);
                    cursorY += loadImage(tagContent[k]).getHeight() + 5;
                    totalHeight += loadImage(tagContent[k]).getHeight() + 5;
                    lineHeight = loadImage(tagContent[k]).getHeight() + 5;
                    lineStartX = cursorX;
                    break;
                case 3: // "<tagicoc>"
                    cursorX = 5;
                    graphics.drawImage(
                            loadImage(tagContent[k]),
                            cursorX + contentWidth / 2 -
                            loadImage(tagContent[k]).getWidth() / 2,
                            cursorY, Graphics.TOP | Graphics.LEFT);
                    cursorY += loadImage(tagContent[k]).getHeight() + 5;
                    totalHeight += loadImage(tagContent[k]).getHeight() + 5;
                    lineHeight = loadImage(tagContent[k]).getHeight() + 5;
                    lineStartX = cursorX;
                    break;
                case 4: // "<tagicor>"
                    cursorX = 5;
                    // Right-aligned against the content edge.
                    graphics.drawImage(loadImage(tagContent[k]),
                                       cursorX + contentWidth -
                                       loadImage(tagContent[k]).getWidth(),
                                       cursorY, Graphics.TOP | Graphics.LEFT);
                    cursorY += loadImage(tagContent[k]).getHeight() + 5;
                    totalHeight += loadImage(tagContent[k]).getHeight() + 5;
                    lineHeight = loadImage(tagContent[k]).getHeight() + 5;
                    lineStartX = cursorX;
                    break;
                case 5: // "<tagicoctn>"
                    // Inline icons such as a star row: x advances by the width plus 2 and y stays
                    // put, so a following <tagbr> is what moves down.
                    graphics.drawImage(loadImage(tagContent[k]), cursorX,
                                       cursorY, Graphics.TOP | Graphics.LEFT);
                    cursorX += loadImage(tagContent[k]).getWidth() + 2;
                    lineStartX = cursorX;
                    lineHeight = loadImage(tagContent[k]).getHeight();
                    break;
                case 6: // "<tagtxt>"
                    graphics.setColor(0xffffff);
                    // Equal when the previous element left the pen at the row start (icons, inline
                    // icons, plain text); after <tagimg> or <tagbr> they differ and the else
                    // branch runs.
                    if (lineStartX == cursorX) {
                        _sx = 0;
                        ln = 0;
                        // Wraps by measured width: a character is drawn while the row width so far
                        // is below lineWidth, otherwise the index steps back and a new row starts.
                        // With a 240-pixel window and 12-pixel glyphs, lineWidth is 204.
                        int lineWidth = contentWidth - 5 - 5 - width_kai;
                        for (int myi = 0; myi < tagContent[k].length(); myi++) {
                            if (_sx < lineWidth) {
                                graphics.drawString(
                                        String.valueOf(tagContent[k].charAt(
                                                myi)), lineStartX + _sx,
                                        cursorY + ln * lineHeight_kai, Graphics.TOP | Graphics.LEFT);
                                _sx += graphics.getFont().stringWidth(
                                        String.valueOf(tagContent[k].charAt(myi)));
                            } else {
                                myi--;
                                _sx = 0;
                                ln++;
                            }
                        }
                        // ln counts wraps, so three rows give ln 2 and advance two rows plus 30
                        // px, while an empty text adds just 30.
                        lineHeight = ln * lineHeight_kai + 30;
                        totalHeight += lineHeight;
                        cursorY += lineHeight;
                    } else {
                        // Side text next to an image: the row width is what remains right of
                        // lineStartX, and the row count is how many text rows fit in lineHeight. A
                        // 100-pixel image with 16-pixel text gives lineHeight 105 and 6 rows.
                        int lineWidth = contentWidth - 5 - 5 - 5 -
                                lineStartX;
                        int lines = lineHeight / lineHeight_kai;
                        // Empty content only steps below the previous element and returns to the
                        // margin.
                        if (tagContent[k].length() == 0) {
                            cursorX = 5;
                            lineStartX = cursorX;
                            totalHeight += lineHeight + 5;
                            cursorY += lineHeight + 5;
                            lineHeight = cursorY;
                            break;
                        }
                        _sx = 0;
                        int wordIndex = 0;
                        col = 0;
                        while (col < lines) {
                            _sx = 0;
                            while ((_sx < lineWidth) &&
                                    (wordIndex < tagContent[k].length())) {
                                try {
                                    graphics.drawString(
                                            String.valueOf(tagContent[k].charAt(
                                                    wordIndex)),
                                            _sx + lineStartX + 5,
                                            cursorY + col * lineHeight_kai, Graphics.TOP | Graphics.LEFT);
                                    _sx += graphics.getFont().stringWidth(
                                            String.valueOf(tagContent[k].charAt(
                                                    wordIndex)));
                                    wordIndex++;
                                } catch (Exception ex) {
                                }
                            }
                            col++;
                        }
                        // Moves below the image and back to the left margin; lineHeight then holds
                        // an absolute y rather than a height.
                        cursorX = 5;
                        lineStartX = cursorX;
                        totalHeight += lineHeight + 5;
                        cursorY += lineHeight + 5;
                        lineHeight = cursorY;
                        // Characters that did not fit beside the image wrap at full width
                        // underneath; m and wordIndex advance together, so charAt(wordIndex) is
                        // the m-th character.
                        if (wordIndex < tagContent[k].length()) {
                            lineWidth = contentWidth - 5 - 5;
                            _sx = 0;
                            ln = 0;
                            for (int m = wordIndex;
                                    m < tagContent[k].length(); m++) {
                                if (_sx < lineWidth) {
                                    try {
                                        graphics.drawString(
                                                String.valueOf(tagContent[k].
                                                charAt(wordIndex)),
                                                lineStartX + _sx,
                                                cursorY + ln * lineHeight_kai, Graphics.TOP | Graphics.LEFT);
                                        _sx +=
                                                graphics.getFont().
                                                stringWidth(
                                                String.valueOf(tagContent[k].charAt(
                                                wordIndex)));
                                        wordIndex++;
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    _sx = 0;
                                    ln++;
                                    m--;
                                }
                            }
                            cursorY += ln * lineHeight_kai + 5;
                            totalHeight += ln * lineHeight_kai + 5;
                            lineHeight = ln * lineHeight_kai + 5;
                        }
                    }
                    break;
                case 7: // "<tagbr>"
                	// Moves down past the last element plus one text row and 5 px: with 16-pixel
                	// stars and 16-pixel text that is 37 px.
                	cursorX = 5;
                    // -1 never equals cursorX, so the next text takes the side-text branch,
                    // drawing one row at x 4 before wrapping underneath.
                    lineStartX = -1;
                    cursorY += lineHeight + lineHeight_kai + 5;
                    totalHeight += lineHeight + lineHeight_kai + 5;
                    // Text after the break takes its first row from here, one text row high.
                    lineHeight = lineHeight_kai;

                    break;
                case 8: // "<tagbnr>"
                    cursorX = 5;
                    try{
                    	if(loadImage(tagContent[k]).getWidth() * 10/ windowWidth > 7){
                    		bannerImage = AppConfig.scaleImage(bannerImage, windowWidth * 7/10);   
                        }
	                    }catch(Exception ex){}
	                try{
	                    graphics.drawImage(
	                            bannerImage,
	                            cursorX + contentWidth / 2 - bannerImage.getWidth() / 2,
	                            cursorY, Graphics.TOP | Graphics.LEFT);
	                    
	                    cursorY += bannerImage.getHeight() + 5;
	                    totalHeight += bannerImage.getHeight() + 5;
	                    lineHeight = bannerImage.getHeight() + 5;
	                    lineStartX = cursorX;
	                }catch(Exception ex){}
                    break;

                case 9: // "<tagvponcoll>"
                {
                	String imageOnly = "";
                	String descOnly = "";
                	couponLogo = null;
	           		
                		 // The content must contain the <imgtagvponcoll> marker that both coupon
                		 // builders insert: the part before it is the code text and the part after
                		 // it is the logo file.
                		 int imgTagIndex = tagContent[k].indexOf("<imgtagvponcoll>");
	                       imageOnly = tagContent[k].substring(imgTagIndex+"<imgtagvponcoll>".length());
	                       descOnly =  tagContent[k].substring(0,imgTagIndex);
	                       tagContent[k] = descOnly;
	                       couponLogo = loadImage(imageOnly);
	        			// Rows for the code are estimated by character count: in a 240-pixel
	        			// window with 12-pixel glyphs, lineWidth is 195, 16 characters fit per
	        			// row, and a 20-character code needs 2 rows.
	        			int lineWidth = windowWidth -4 -5 -width_kai*3;
	            		int lines = tagContent[k].length() / (lineWidth/width_kai);
	            		if ((tagContent[k].length() % (lineWidth / width_kai)) != 0)
	            		    lines++;
	                    cursorX = 5;
	                    graphics.drawImage(
	                            defaultImage,
	                            cursorX ,
	                            cursorY, Graphics.TOP | Graphics.LEFT);
	                    graphics.setColor(0xa27169);
	                    
	                    // lineHeight holds the frame's top y so the steps below can return to it.
	                    lineHeight = cursorY;
	                    lineStartX = cursorX;
	                    cursorY += defaultImage.getHeight()/2;
	                    cursorX += defaultImage.getWidth();
	                    // frame around the coupon
	                    graphics.drawLine(cursorX, cursorY, windowWidth - 4 - 5 -2, cursorY); 
	                    graphics.fillRect(windowWidth - 4- 5 -1, cursorY +1, 1, 1);
	                    
	                    graphics.drawLine(windowWidth - 4 - 5, cursorY + 2, windowWidth - 4 - 5,
	                            cursorY + defaultImage.getHeight()/2 + 15+lines*lineHeight_kai +couponLogo.getHeight());
	                    // The left edge starts under the icon and is as tall as the right edge, so
	                    // the bottom line meets both; the single pixels round the corners.
	                    cursorY = lineHeight + defaultImage.getHeight();
	                    cursorX = 5;

	                    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + 15 + lines * lineHeight_kai + couponLogo.getHeight());
	                    cursorY += 15 + lines * lineHeight_kai + 2 + couponLogo.getHeight();
	                    graphics.drawLine(cursorX + 2, cursorY, windowWidth - 4 - 5 - 2, cursorY);               
	                    graphics.fillRect(cursorX + 1, cursorY - 1, 1, 1);
	                    graphics.fillRect(windowWidth - 4 - 5 -1, cursorY -1, 1, 1);

	                    // Returns to the frame top to place the logo and then the code inside the
	                    // frame.
	                    cursorY = lineHeight;	                    
		                cursorX = 5;		                        
		                cursorY += defaultImage.getHeight() + 5;	                    
		                graphics.drawImage(
		                        couponLogo,
		                        cursorX + contentWidth / 2 - couponLogo.getWidth() / 2 -4-5,
		                        cursorY, Graphics.TOP | Graphics.LEFT);
		                cursorY += couponLogo.getHeight() + 5;
		                graphics.setColor(0xff2020);
		                 int charsPerLine = lineWidth/width_kai;
	            		 // A single row is centred by the host; more rows are drawn character by
	            		 // character and break only when both the character count and the x
	            		 // position reach their limits.
	            		 if(lines == 1){//single line
	            			 graphics.drawString(tagContent[k], host.centerTextX(tagContent[k]), cursorY, Graphics.TOP | Graphics.LEFT);
	            		 }else{//multiple lines
	            			 int myline = 0; 
		            		 _sx = 0;
		            		 for(int i=0;i<tagContent[k].length();i++){
		            			 if(myline >= charsPerLine && lineStartX+_sx >= windowWidth- 4-5 -width_kai){
		            				 myline = 0;
		            				 _sx = 0;
		            				 cursorY+= lineHeight_kai;
		            				 i--;//adjust for last char not drawn
		            			 }else{
			            			 
			            			 graphics.drawString(
			                                 String.valueOf(tagContent[k].charAt(i)),lineStartX + _sx, cursorY, Graphics.TOP | Graphics.LEFT);
			                         _sx +=
			                        		 graphics.getFont().stringWidth(
			                                 String.valueOf(tagContent[k].charAt(i)));
			                        
			                         myline ++;
		            			 }
			                 }		            		 
	            		 }
	            		     cursorY += lineHeight_kai + 10 + 1;
		                    lineHeight = cursorY;
		                    lineStartX = cursorX;	                    	                    
		                    graphics.setColor(0xa27169);
		                    // A fixed notice, right-aligned below the code.
		                    graphics.drawString("**\u8acb\u79c0\u7d66\u6ac3\u54e1\u78ba\u8a8d**",windowWidth - 5 - 4 -  graphics.getFont().stringWidth("**\u8acb\u79c0\u7d66\u6ac3\u54e1\u78ba\u8a8d**"), cursorY, Graphics.TOP | Graphics.LEFT);
		                    cursorY += lineHeight_kai + 5;
		                    lineHeight = cursorY;
		                    // totalHeight grows by a fixed sum rather than by the y actually
		                    // reached, so this block's share of the scroll range is computed
		                    // separately from the drawing.
		                    totalHeight += defaultImage.getHeight() + 5 + 20 + 2 + lineHeight_kai*2 + couponLogo.getHeight();
                }
                break;
                // Same framed layout as the collapsed coupon but without a logo: the frame height
                // uses 10 instead of 15 plus the logo height, and the row break test uses a
                // 2-pixel margin instead of a glyph width.
                case 10: // "<tagvpon>"
                {
	            		cursorX = 5;
	                    graphics.drawImage(
	                            defaultImage,
	                            cursorX ,
	                            cursorY, Graphics.TOP | Graphics.LEFT);
	                    graphics.setColor(0xa27169);
	                    
	                    lineHeight = cursorY;
	                    lineStartX = cursorX;
	                    cursorY += defaultImage.getHeight()/2;
	                    cursorX += defaultImage.getWidth();
	                    graphics.drawLine(cursorX, cursorY, windowWidth - 4 - 5 -2, cursorY);         		
	                   
	            		int lineWidth = windowWidth -4 -5 -width_kai*3;
	            		int lines = tagContent[k].length() / (lineWidth/width_kai);
	            		if ((tagContent[k].length() % (lineWidth / width_kai)) != 0)
	            		    lines++;
	            		graphics.fillRect(windowWidth - 4- 5 -1, cursorY +1, 1, 1);
	                    graphics.drawLine(windowWidth - 4 - 5, cursorY + 2, windowWidth - 4 - 5,
	                            cursorY + defaultImage.getHeight()/2 + 10+lines*lineHeight_kai);
	                    cursorY = lineHeight + defaultImage.getHeight();
	                    cursorX = 5;

	                    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + 10 + lines * lineHeight_kai);
	                    cursorY += 10 + lines * lineHeight_kai + 2;
	                    graphics.drawLine(cursorX + 2, cursorY, windowWidth - 4 - 5 - 2, cursorY);               
	                    graphics.fillRect(cursorX + 1, cursorY - 1, 1, 1);
	                    graphics.fillRect(windowWidth - 4 - 5 -1, cursorY -1, 1, 1);
	            		        
	                    cursorY = lineHeight;	                    
		                cursorX = 5;		                        
		                cursorY += defaultImage.getHeight() + 5;	                    
		                graphics.setColor(0xff2020);
	            		 int charsPerLine = lineWidth/width_kai;
	            		 if(lines == 1){//single line
	            			 graphics.drawString(tagContent[k], host.centerTextX(tagContent[k]), cursorY, Graphics.TOP | Graphics.LEFT);
	            		 }else{//multiple lines
	            			 int myline = 0; 
		            		 _sx = 0;
		            		 for(int i=0;i<tagContent[k].length();i++){
		            			 if(myline >= charsPerLine && lineStartX+_sx >= windowWidth- 4-5 -2){
		            				 myline = 0;
		            				 _sx = 0;
		            				 cursorY+= lineHeight_kai;
		            				 i--;//adjust for last char not drawn
		            			 }else{
			            			 
			            			 graphics.drawString(
			                                 String.valueOf(tagContent[k].charAt(i)),lineStartX + _sx, cursorY, Graphics.TOP | Graphics.LEFT);
			                         _sx +=
			                        		 graphics.getFont().stringWidth(
			                                 String.valueOf(tagContent[k].charAt(i)));
			                        
			                         myline ++;
		            			 }
			                 }		            		 
	            		 }
	            		     cursorY += lineHeight_kai + 10 + 1;
		                    lineHeight = cursorY;
		                    lineStartX = cursorX;	                    	                    
		                    graphics.setColor(0xa27169);
		                  
		                    graphics.drawString("**\u8acb\u79c0\u7d66\u6ac3\u54e1\u78ba\u8a8d**",windowWidth - 5 - 4 -  graphics.getFont().stringWidth("**\u8acb\u79c0\u7d66\u6ac3\u54e1\u78ba\u8a8d**"), cursorY, Graphics.TOP | Graphics.LEFT);
		                    cursorY += lineHeight_kai + 5;
		                    lineHeight = cursorY;
		                    totalHeight += defaultImage.getHeight() + 5 + 15 + 2 + lineHeight_kai*2;
                     }
                break;
                case 11: // "<tagend>"
                    break;
                // Only resets the text colour; draws nothing.
                case 12: // "<tagnl>"
                    graphics.setColor(0xffffff);
                    break;
                // Wraps like plain text from lineStartX but never adds to totalHeight, so it does
                // not extend the scroll range.
                case 13: // "<tagtxt2>"
                    graphics.setColor(0xffffff);
                    _sx = 0;
                    ln = 0;
                    int lineWidth = contentWidth - 5 - 5 - width_kai;
                    for (int myi = 0; myi < tagContent[k].length(); myi++) {
                        if (_sx < lineWidth) {
                            graphics.drawString(
                                    String.valueOf(tagContent[k].charAt(myi)),
                                    lineStartX + _sx,
                                    cursorY + ln * lineHeight_kai, Graphics.TOP | Graphics.LEFT);
                            _sx += graphics.getFont().stringWidth(
                                    String.valueOf(tagContent[k].charAt(myi)));
                        } else {
                            myi--;
                            _sx = 0;
                            ln++;
                        }
                    }
                    lineHeight = ln * lineHeight_kai + 30;
                    cursorY += lineHeight;
                    break;
                default:
                    break;
            }
        }
        // The header is drawn after the content so it covers whatever scrolled up under it; the
        // background tile repeats from the end of the left piece to the window edge.
        graphics.drawImage(headerLeft, windowLeft, windowTop, Graphics.TOP | Graphics.LEFT);
        for (int i = headerLeft.getWidth(); i < windowWidth;
             i += headerBg.getWidth()) {
            graphics.drawImage(headerBg, i, windowTop, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0xffae00);

        try {
            // The title is vertically centred in the header using the host font's height; drawing
            // errors are swallowed.
            graphics.drawString(viewName, headerLeft.getWidth(),
                                headerBg.getHeight() / 2 -
                                host.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
        // Adds 40 px of room at the bottom, the same 40 that scrollDown and resetScroll use; it
        // also keeps the divisions below from dividing by zero.
        totalHeight += 40;
        try {
            graphics.setColor(0x222222);
            graphics.fillRect(windowWidth - 4, headerBg.getHeight(), 4,
                              totalHeight);
            // Slider size and position are proportional to the visible share. A 320-pixel window
            // with a 40-pixel header gives a 280-pixel track; with totalHeight 560 the slider is
            // 140 px, and at offset -280 it starts 140 px down.
            int sliderHeight = (windowHeight - headerBg.getHeight()) *
                               (windowHeight - headerBg.getHeight()) /
                               totalHeight;
            graphics.setColor(0x4D4D4D);
            int sliderY = (Math.abs(scrollOffset) * (windowHeight -
                    headerBg.getHeight())) / totalHeight;
            graphics.fillRect(windowWidth - 4,
                              headerBg.getHeight() + sliderY, 4,
                              sliderHeight);
        } catch (Exception ex) {
        }

    }


    /**
     * Same as buildImageText, but the title comes from the argument through loadHeader.
     */
    public final void buildImageTextAlt(String title, Image image, String remark) {
        tempImage = image;
        Markup = "";
        if (image != null) {
            Markup += "<tagimg>" + "img";
        }
        Markup += "<tagtxt>" + remark;
        Markup += "<tagend>";
        convertNewlines(Markup);
        loadHeader(title);
    }

    // Loads an image from /res/, cached; the cache is cleared after more than 50 loads.
    private Image loadImage(String str) {
        Image image = (Image) imageCache.get(str);
        if (image != null)
            return image;
        // A failed load returns null and is neither cached nor counted, so it is retried on each
        // call.
        try {
            // Counts only successful loads, so the cache holds at most 51 images and is emptied
            // just before the 52nd new one.
            if (imageCount > 50) {
                imageCache = new Hashtable();
                imageCount = 0;
            }
            image =
                    Image.createImage("/res/" + str);
            imageCache.put(str, image);
            imageCount += 1;
        } catch (Exception ex) {
        }
        return image;
    }

    
    /**
     * Each step is 50 px, and the offset stops at zero. For example, -30 becomes 0.
     */
    public final void scrollUp() {
        int i = 50;
        if (scrollOffset < 0)
          scrollOffset += i;
        if (scrollOffset > 0)
          scrollOffset = 0;
    }

    /**
     * Steps 50 px toward the bottom while the offset is short of totalHeight - displayHeight + 40,
     * so it can pass that limit by up to one step: with totalHeight 600 and displayHeight 320 the
     * limit is 320, and -300 becomes -350.
     */
    public final void scrollDown() {
        int i = 50;
        if (Math.abs(scrollOffset) < totalHeight - displayHeight + 40)
          scrollOffset -= i;
        // Counts every call, including those that did not move the offset.
        scrollPosition += i;
    }
}
