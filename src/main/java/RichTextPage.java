/*
 * Lays out and draws a scrollable page from one string marked up with "<tag...>" markers. setText
 * strips line breaks and calls parseTags, which records, for each marker in order, which entry of
 * tagNames it is and where it sits relative to the end of the previous marker. paint needs
 * loadHeader and setBounds first, since it uses the header images and the Graphics taken from
 * host. It cuts each marker's content (the text up to the next "<tag"), draws images, icons, text
 * runs and input boxes while moving a cursor, then draws the header and a scrollbar. scrollUp and
 * scrollDown shift scrollOffset and move selectedIndex using the input-box y positions stored by
 * the last paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextPage {

    /**
     * Supplies the screen width, the shared Graphics and the font used to centre the title.
     */
    private AppConfig host;
	
	private Image leftHeaderImage;
	private Image headerBgImage;

	/**
	 * setBounds always sets both offsets to 0, so the background and header are drawn from the
	 * top-left corner.
	 */
	private int offsetX, offsetY;
	private int viewWidth, viewHeight;
	private int visibleHeight;
	/**
	 * Rebuilt by each paint from the heights the drawn items add, and read by the scrollbar and by
	 * scrollDown's limit.
	 */
	private int contentHeight;
	/**
	 * scrollOffset is 0 or negative and is added to the first drawing y, so more negative values
	 * move the content up.
	 */
	private int scrollOffset, scrollDistance;
	
	private Graphics graphics;
	
	/**
	 * paint lays out content only while this is 0; resetState sets it back to 0.
	 */
	private int state = 0;
	private boolean ready = false;

	private String text;
	private String title;
	
	/**
	 * A marker's index in this array is its type and selects the branch in paint's switch, so the
	 * order must not change. "<tagend>" (index 9) has no branch and only ends the previous
	 * marker's content.
	 */
	private final String[] tagNames = { "<tagimg>", "<tagimgc>", "<tagico>", "<tagicoc>", "<tagicor>", "<tagicoctn>", "<tagtxt>", "<tagtxh>", "<tagbr>", "<tagend>", "<tagtxtin>", "<tagtxt2>", "<tagtxtl2>" };


	private int tagStarts[];
	private int tagTypes[];
	private int tagPositions[];
	
	private int textAreaWidth;
	
	private int cursorX, cursorY;
	private int lineStartX, lastLineHeight;
	
	/**
	 * Holds one string per "<tagtxtin>" box, in the order the boxes are drawn; selectedIndex picks
	 * the one that getCurrentInput and setCurrentInput use.
	 */
	private String textInputs[];
	private int inputYs[];
	private int selectionTop, selectionBottom;
	private int selectedIndex;
	private int inputIndex;
	private boolean inputSelected;
	
	private int rowIndex = 0;
	private int rowWidth = 0;
	
	public RichTextPage(AppConfig host) {
		this.host = host;
	}


	private void parseTags() {
		int i, j;
		int z = 0;
		String str = text;
		int minAt = -2, minIndex = 0;
		int count = 0;
		
		String s = "<tag";

		// Counts "<tag" occurrences by cutting the string after each match until indexOf returns
		// -1.
		for ( i = 0; i < str.length(); ) {
			i = str.indexOf(s);
			if ( i == -1 ) break;
			str = str.substring(i + s.length());
			count++;
		}
		
		tagStarts = new int[count];
		z = 0;
		str = text;
		for ( i = 0; i < tagStarts.length; i++ ) {
			tagStarts[z] = str.indexOf(s);
			str = str.substring(tagStarts[z] + s.length());
			z++;
		}

		str = text;		
		tagTypes = new int[tagStarts.length];
		tagPositions = new int[tagStarts.length];

		
		count = 0;
		// For each marker, every tag name is searched in the remaining text and the nearest match
		// wins. The text is then cut after that match, so each stored position is relative to the
		// previous marker's end, not to the whole text.
		for ( i = 0; i < tagStarts.length; i++ ) {
			for ( j = 0; j < tagNames.length; j++ ) {
				int p = str.indexOf(tagNames[j]);
				// minAt of -2 means no match yet; otherwise a match at the same or an earlier
				// position replaces the current best.
				if ( minAt >= p && p != -1 || minAt == -2 && p != -1 ) {
					minAt = p;
					minIndex = j;
					// count is raised whenever "<tagtxtin>" becomes the nearest match so far, and
					// it sizes inputYs and textInputs.
					if ( tagNames[j].equals("<tagtxtin>") ) {
						count++;
					}
				}
			}
			tagPositions[i] = minAt;
			tagTypes[i] = minIndex;
			
			str = str.substring(minAt + tagNames[minIndex].length());
			minAt = -2;
		}
		
		inputYs = new int[count];
		textInputs = new String[count];
	}
	
	
	public final void loadHeader(String title) {
		this.title = title;
		ready = false;
		
		try {
			leftHeaderImage = Image.createImage("/res/header_left.png");
			headerBgImage = Image.createImage("/res/header_bg.png");
	
			Image.createImage("/res/icon_vpon_code.png");
		} catch (Exception e) {
		}
	}
	
	
    /**
     * The x, y and width arguments are not read; the width comes from host.getWidth() and the
     * height becomes both viewHeight and visibleHeight.
     */
    public final void setBounds(int x, int y, int width, int height) {
		offsetX = 0;
		offsetY = 0;
		viewHeight = height;
		viewWidth = host.getWidth();

		visibleHeight = height;

		graphics = host.graphics;
    }
    
    
    public final void resetState(int scrollOffset) {
		state = 0;
    }

	/**
	 * Removes every '\r' and '\n' before parsing, so "a\r\nb" becomes "ab". Positions are then
	 * found in that joined text, and the scroll position returns to the top.
	 */
	public final void setText(String s) {
		scrollOffset = 0;
		char[] c = s.toCharArray();
		s = "";
		for ( int i = 0; i < c.length; i++ ) {
			if (c[i] != '\r' && c[i] != '\n') {
				s = String.valueOf(s) + String.valueOf(c[i]);
			}
		}
		text = s;
		parseTags();
	}

	
    public final void paint() {
 		int width = 0;
 		int height = 0;

		// The width of one wide character is used as the per-character width when estimating how
		// many characters fit in a row.
		width = graphics.getFont().stringWidth("我");
		height = graphics.getFont().getHeight();
		
		int x = 5;
		int y = headerBgImage.getHeight() + scrollOffset + 5;
		
		cursorX = x;
		cursorY = y;

		contentHeight = 0;
		// Leaves a 5-pixel margin on each side and 4 pixels for the scrollbar; for example,
		// viewWidth 240 gives 226.
		textAreaWidth = viewWidth - 10 - 4;
		
		graphics.setColor(0x303030);
		graphics.fillRect(offsetX, offsetY, viewWidth, visibleHeight);
		
		switch (state) {

			case 0: {
				Image image;

				String tagContent[] = new String[tagTypes.length];
				int index = 0;
				String finder = text;
				inputIndex = 0;
				
				// Walks the relative positions in the same way parseTags did, cutting finder after
				// each marker. If no "<tag" follows, indexOf gives -1, the substring throws and
				// that content stays null.
				for ( int i = 0; i < tagTypes.length; i++ ) {
					try {
						tagContent[i] = finder.substring(tagPositions[i]);
						tagContent[i] = tagContent[i].substring(tagNames[tagTypes[i]].length());
						int q = tagContent[i].indexOf("<tag");
						tagContent[i] = tagContent[i].substring(0, q);
						
						finder = finder.substring(tagPositions[i] + tagNames[tagTypes[i]].length());
						
						if ( tagContent[i].equals("tagtxtin") ) {
							inputYs[index] = i;
							index++;
						}
					} catch (Exception e) {}
				}
				
				for ( int i = 0; i < tagTypes.length; i++ ) {
				switch (tagTypes[i]) {
					case 0: {
						cursorX = 5;
						// Images wider than 70% of the view are scaled down. With viewWidth 240, a
						// 200-pixel image gives 2000/240 = 8 > 7 and is scaled to 168; a 168-pixel
						// image gives 7 and is drawn as is.
						if ( loadImage(tagContent[i]).getWidth() * 10 / viewWidth > 7 ) {
							image = AppConfig.scaleImage(loadImage(tagContent[i]), viewWidth * 7 / 10);
						} else {
							image = loadImage(tagContent[i]);
						}
						graphics.drawImage(image, cursorX, cursorY, Graphics.LEFT|Graphics.TOP);
						lastLineHeight = image.getHeight() + 5;
						
						// cursorY is not advanced, so the text that follows starts at lineStartX
						// beside the image. lastLineHeight tells a later break how far to step
						// down.
						lineStartX = cursorX + image.getWidth() + 5;
					}
					break;
					case 1: {
						cursorX = 5;
						if ( loadImage(tagContent[i]).getWidth() * 10 / viewWidth > 7 ) {
							image = AppConfig.scaleImage(loadImage(tagContent[i]), viewWidth * 7 / 10);
						} else {
							image = loadImage(tagContent[i]);
						}
						// Centres the image in the text area; with textAreaWidth 226, a 100-pixel
						// image is drawn at 5 + 113 - 50 = 68.
						graphics.drawImage(image, (cursorX + textAreaWidth / 2) - image.getWidth() / 2, cursorY, Graphics.LEFT|Graphics.TOP);
						cursorY += image.getHeight() + 5;
						contentHeight += image.getHeight() + 5;
						lastLineHeight = image.getHeight() + 5;
						
						lineStartX = cursorX;
					}
					break;
					
					case 2: {
						cursorX = 5;
						graphics.drawImage(loadImage(tagContent[i]), cursorX, cursorY, Graphics.LEFT|Graphics.TOP);
						cursorY += loadImage(tagContent[i]).getHeight() + 5;
						contentHeight += loadImage(tagContent[i]).getHeight() + 5;
						lastLineHeight = loadImage(tagContent[i]).getHeight() + 5;
						
						lineStartX = cursorX;
					}
					break;
					
					case 3: {
						cursorX = 5;
						graphics.drawImage(loadImage(tagContent[i]), (cursorX + textAreaWidth / 2) - loadImage(tagContent[i]).getWidth() / 2, cursorY, Graphics.LEFT|Graphics.TOP);
						cursorY += loadImage(tagContent[i]).getHeight() + 5;
						contentHeight += loadImage(tagContent[i]).getHeight() + 5;
						lastLineHeight = loadImage(tagContent[i]).getHeight() + 5;
						
						lineStartX = cursorX;
					}
					break;
										
					case 4: {
						cursorX = 5;
						graphics.drawImage(loadImage(tagContent[i]), cursorX + textAreaWidth - loadImage(tagContent[i]).getWidth(), cursorY, Graphics.LEFT|Graphics.TOP);
						cursorY += loadImage(tagContent[i]).getHeight() + 5;
						contentHeight += loadImage(tagContent[i]).getHeight() + 5;
						lastLineHeight = loadImage(tagContent[i]).getHeight() + 5;
						
						lineStartX = cursorX;
					}
					break;
					
					case 5: {
						// An inline icon moves the cursor right rather than down, so later text
						// continues on the same line.
						graphics.drawImage(loadImage(tagContent[i]), cursorX, cursorY, Graphics.LEFT|Graphics.TOP);
						cursorX += loadImage(tagContent[i]).getWidth() + 2;
						lineStartX = cursorX;
						
						lastLineHeight = loadImage(tagContent[i]).getHeight();
					}
					break;
					
					case 6: {
						graphics.setColor(0xffffff);
						
						// mm is the estimated number of characters per row and nn the number of
						// rows reserved. With textAreaWidth 226 and a character width of 12, mm =
						// 18, and 40 characters give nn = 3. The drawing itself wraps by measured
						// width.
						int mm = (textAreaWidth - 10) / width;
						int nn = tagContent[i].length() / mm;
						if ( tagContent[i].length() % mm != 0 ) nn++;
						rowIndex = 0;
						rowWidth = 0;
						for ( int j = 0; j < tagContent[i].length(); j++ ) {
							// The pen stays left of the right margin wherever the row starts.
							if ( lineStartX + rowWidth < textAreaWidth - 5 ) {
								try {
									graphics.drawString(String.valueOf(tagContent[i].charAt(j)), lineStartX + rowWidth, cursorY + rowIndex * height, Graphics.LEFT|Graphics.TOP);
									rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(j)));
								} catch (Exception e) {}
							} else {
								// Moves to a new row and tries the same character again there.
								j--;
								rowIndex++;
								rowWidth = 0;
							}								
						}
						cursorY += nn * height + 5;
						contentHeight += nn * height + 5;
						lastLineHeight = nn * height + 5;
					}
					break;
					
					case 7: {
						graphics.setColor(0xfdff37);
						rowWidth = 0;
						int charIndex = 0;
						int mm = 0;
						int nn = 0;
						// When no inline item sits to the left, text fills rows of mm characters;
						// otherwise it first fills the rows beside that item.
						if ( lineStartX == cursorX ) { // line starts at the left margin
							mm = (textAreaWidth - 10) / width;
							nn = tagContent[i].length() / mm;
							if ( tagContent[i].length() % mm != 0 ) nn++;
							
							for ( int h = 0; h < nn; h++ ) {
								rowWidth = 0;
								for ( int j = 0; j < mm; j++ ) {
									try {
										graphics.drawString(String.valueOf(tagContent[i].charAt(charIndex)), lineStartX + rowWidth, cursorY + h * height, Graphics.LEFT|Graphics.TOP);
										rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(charIndex)));
										charIndex++;
									} catch (Exception e) {}
								}
							}
						} else { // text continues beside an inline item
							mm = (textAreaWidth - 10 - lineStartX) / width;
							// The number of rows that fit beside the item, found from the item's
							// height divided by the line height.
							int mmm = lastLineHeight / height;
							
							for ( int p = 0; p < mmm; p++ ) {
								rowWidth = 0;
								for ( int j = 0; j < mm; j++ ) {
									try {
										graphics.drawString(String.valueOf(tagContent[i].charAt(charIndex)), lineStartX + rowWidth, cursorY + p * height, Graphics.LEFT|Graphics.TOP);
										rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(charIndex)));
										charIndex++;
									} catch (Exception e) {}
								}
							}
							cursorX = 5;
							lineStartX = cursorX;
							contentHeight += lastLineHeight + 5;
							cursorY += lastLineHeight + 5;
							lastLineHeight = cursorY;

							// Any text left over goes below the item in full-width rows. A charAt
							// past the end throws and is caught, which ends a short run early.
							if ( charIndex < tagContent[i].length() ) {
								mm = (textAreaWidth - 10) / width;
								nn = (tagContent[i].length() - charIndex) / mm;
								if ( (tagContent[i].length() - charIndex) % mm != 0 ) nn++;
								
								for ( int h = 0; h < nn; h++ ) {
									rowWidth = 0;
									for ( int j = 0; j < mm; j++ ) {
										try {
											graphics.drawString(String.valueOf(tagContent[i].charAt(charIndex)), lineStartX + rowWidth, cursorY + h * height, Graphics.LEFT|Graphics.TOP);
											rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(charIndex)));
											charIndex++;
										} catch (Exception e) {}
									}
								}
							}
						}
						cursorY += nn * height + 5;
						contentHeight += nn * height + 5;
						lastLineHeight = nn * height + 5;
					}
					break;
					
					case 8:
						cursorX = 5;
						// A break moves down by the height of the last item or text block, and
						// lineStartX keeps its value.
						cursorY += lastLineHeight;
						contentHeight += lastLineHeight;
						break;
						
					case 10: {
						// The box whose order matches selectedIndex is drawn in yellow, and its
						// top and bottom are recorded.
						if ( selectedIndex == inputIndex ) {
							selectionTop = cursorY;
							selectionBottom = cursorY + graphics.getFont().getHeight();
							inputSelected = true;
						} else {
							inputSelected = false;
						}
						if ( inputSelected == true )
							graphics.setColor(0xfdff37);
						else
							graphics.setColor(0xffffff);
						// Stores this box's y for this frame; scrollUp and scrollDown compare it
						// with the view height.
						inputYs[inputIndex] = cursorY;
						
						graphics.drawRect(cursorX, cursorY, viewWidth - 4 - 10, graphics.getFont().getHeight());	
						// Filling null with "" here means the getters return "" for any box drawn
						// at least once.
						if ( textInputs[inputIndex] == null ) textInputs[inputIndex] = "";
						graphics.drawString(textInputs[inputIndex], cursorX + 5, cursorY, Graphics.LEFT|Graphics.TOP);
						inputIndex++;
						
						cursorY += graphics.getFont().getHeight() + 5;
						contentHeight += graphics.getFont().getHeight() + 5;
						lastLineHeight = graphics.getFont().getHeight() + 5;
						lineStartX = cursorX;
					}
					break;
					
					case 11:
					{
						graphics.setColor(0xffffff);
						
						int p = textAreaWidth - 10 - width;
						rowWidth = 0;
						rowIndex = 0;
						try {
							for ( int j = 0; j < tagContent[i].length(); j++ ) {
								// The limit is measured from the left margin wherever the row starts.
								if ( lineStartX - 5 + rowWidth < p ) {
									graphics.drawString(String.valueOf(tagContent[i].charAt(j)), lineStartX + rowWidth, cursorY + rowIndex * height, Graphics.LEFT|Graphics.TOP);
									rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(j)));
								} else {
									j--;
									rowWidth = 0;
									rowIndex++;
								}								
							}
						} catch (Exception e) {}
						// Records the wrapped height so that a following break steps past all the
						// rows, while cursorY itself moves by a fixed 25.
						lastLineHeight = rowIndex * height + 30;
						cursorY += 25;							
					}
					break;
					
					case 12:
					{
						graphics.setColor(0xfdff55);
						
						int p = textAreaWidth - 10 - width;
						rowWidth = 0;
						rowIndex = 0;
						try {
							for ( int j = 0; j < tagContent[i].length(); j++ ) {
								// Unlike type 11, only the row's own width is checked, whatever
								// lineStartX is.
								if ( rowWidth < p ) {
									graphics.drawString(String.valueOf(tagContent[i].charAt(j)), lineStartX + rowWidth, cursorY + rowIndex * height, Graphics.LEFT|Graphics.TOP);
									rowWidth += graphics.getFont().stringWidth(String.valueOf(tagContent[i].charAt(j)));
								} else {
									j--;
									rowWidth = 0;
									rowIndex++;
								}								
							}
						} catch (Exception e) {}
						lastLineHeight = rowIndex * height + 30;
						cursorY += 25;						
					}
					break;
				}
				}
			}
			break;
		}
		
		// paint header
		graphics.drawImage(leftHeaderImage, offsetX, offsetY, Graphics.LEFT|Graphics.TOP);

		// Repeats the background tile from the right edge of the left image to the view's width.
		for (int i = leftHeaderImage.getWidth(); i < viewWidth; i += headerBgImage.getWidth()) {
			graphics.drawImage(headerBgImage, i, offsetY, Graphics.LEFT|Graphics.TOP);
		}
		graphics.setColor(0xffae00);
		graphics.drawString(title, leftHeaderImage.getWidth(), headerBgImage.getHeight() / 2 - host.font.getHeight() / 2, Graphics.LEFT|Graphics.TOP);

		// paint scrollbar
		try {
			graphics.setColor(0x222222);
			graphics.fillRect(viewWidth - 4, headerBgImage.getHeight(), 4, contentHeight);
						
			int trackHeight = (viewHeight - headerBgImage.getHeight());
			// The thumb takes the share of the track that is visible. With viewHeight 320 and a
			// 40-pixel header, the track is 280; with contentHeight 560 the thumb is 140, and
			// scrollOffset -100 starts it 50 pixels down. If contentHeight is 0, the division
			// throws and the catch skips the thumb.
			int scrollbarHeight = trackHeight * (viewHeight - headerBgImage.getHeight()) / contentHeight;
			graphics.setColor(0x4d4d4d);
			int scrollbarStart = Math.abs(scrollOffset) * (viewHeight - headerBgImage.getHeight()) / contentHeight;
			graphics.fillRect(viewWidth - 4, headerBgImage.getHeight() + scrollbarStart, 4, scrollbarHeight);
		} catch (Exception e) {}
    }

    /**
     * Returns the default image when the resource cannot be loaded.
     */
    private static Image loadImage(String image) {
		Image img = null;
		try {
			img = Image.createImage("/res/" + image);
		} catch (Exception e) {
			img = AppConfig.defaultImage();
		}
		return img;
    }


    /**
     * Returns the stored string for that box; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String getInput(int index) {
    	return textInputs[index];
    }
    
    
    /**
     * Returns the field itself, so writes into the returned array change what paint draws.
     */
    public final String[] getInputs() {
    	return textInputs;
    }

    public final String getCurrentInput() {
    	return textInputs[selectedIndex];
    }
    

    public final String[] getAllInputs() {
    	return textInputs;
    }

    public final void setCurrentInput(String input) {
    	textInputs[selectedIndex] = input;
    }


    /**
     * Writes "09" into slot 2, so the page needs at least three input boxes.
     */
    public final void setSecondInputDefault() {
    	textInputs[2] = "09";
    }
    
    public final int getSelectedIndex() {
		return selectedIndex;
    }
    
    
    public final void scrollUp() {
    	try {
			// inputYs holds each field's y from the last paint; with no input fields this read
			// throws and only the selection step is skipped.
			int beforeY = inputYs[selectedIndex];
			// Moves the selection back one box when the selected box's last drawn y is above the
			// bottom of the view, and never goes below 0.
			if ( beforeY < viewHeight ) selectedIndex--;
			if ( selectedIndex < 0 ) selectedIndex = 0;
    	} catch (Exception e) {}
			
		int step = 50;
		// scrollDown only moves in steps of 50 from 0, so adding 50 while negative brings the
		// offset back to 0 at most.
		if ( scrollOffset < 0 ) scrollOffset += step;
    }
    
    public final void scrollDown() {
    	try {
	    	int beforeY = inputYs[selectedIndex];
	    	
	    	// The selection moves on when its box is in the upper half of the view or the content
	    	// is already scrolled to its end. It is then held at the last box.
	    	if ( beforeY < viewHeight / 2 || Math.abs(scrollOffset) >= (contentHeight - visibleHeight) + 40 ) {
	    		selectedIndex++;
	    	}
	    	if ( selectedIndex > inputYs.length - 1 ) selectedIndex = inputYs.length - 1;
    	} catch (Exception e) {}
	    	
    	int step = 50;
    	// Scrolls while the distance scrolled is below the overflow plus 40. With contentHeight
    	// 600 and visibleHeight 300 the limit is 340, so the offset goes 0, -50, … -350 and stops
    	// there.
    	if ( Math.abs(scrollOffset) < (contentHeight - visibleHeight) + 40 ) {
    		scrollOffset -= step;
    	}
    	
    	scrollDistance += step;
    }
}
