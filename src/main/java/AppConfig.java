import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application's canvas. It creates every screen part, lets them draw into one off-screen
 * image, copies that image to the screen, and drives the parts from the keys and commands. The
 * content comes from the server, asked on a thread of its own.
 */
public final class AppConfig extends Canvas implements CommandListener, Runnable {

	private static final String SERVER_URL = "http://wap.locator.example/wsco2.srv";

	// the screens; each server call is named by the screen that shows its answer
	static final int MENU = 0;
	static final int DEALS = 1;
	static final int DEAL_PAGE = 2;
	static final int FOOD = 3;
	static final int SHOPS = 4;
	static final int SHOP_PAGE = 5;
	static final int MESSAGES = 6;
	static final int FORM = 7;
	static final int POST = 8;

	/** the server's method for each call, indexed by the screen that shows the answer */
	private static final String[] METHODS = { null, "dealQuery", null, "foodCategoryQuery", "foodShopQuery", null,
			"messageQuery", null, "messagePost" };

	/** the Graphics of the off-screen image; every part captures it and draws into it */
	public Graphics graphics;

	/** the font of the titles */
	public Font font;

	Command exitCommand = new Command("Exit", Command.EXIT, 1);

	Command backCommand = new Command("Back", Command.BACK, 1);

	Command postCommand = new Command("Post", Command.SCREEN, 2);

	Command sendCommand = new Command("Send", Command.SCREEN, 2);

	Command okCommand = new Command("OK", Command.OK, 1);

	private VponNewuiMidp midlet;

	private Display display;

	private Image buffer;

	private boolean busy;

	private boolean loading;

	private LoadingAnimation loadingAnimation;

	MenuCarousel menu;

	ListPanel list;

	PagedTextView categories;

	MarkupRenderer page;

	RichTextPage form;

	MessageBox messageBox;

	PoiMapCanvas map;

	TextBox editor;

	/** the screen that is showing */
	int screen = MENU;

	/** the server call that run() makes */
	private int task;

	private JSONArray deals;

	private JSONArray categoryList;

	private JSONArray shops;

	private String categoryName;

	public AppConfig(VponNewuiMidp midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		display.setCurrent(new LoadingScreen("Loading..."));
		setFullScreenMode(true);

		buffer = Image.createImage(getWidth(), getHeight());
		graphics = buffer.getGraphics();
		font = Font.getDefaultFont();
		graphics.setFont(font);

		loadingAnimation = new LoadingAnimation(this);
		menu = new MenuCarousel(this);
		menu.setBounds(0, getHeight() - 40);
		list = new ListPanel(this);
		categories = new PagedTextView(this);
		page = new MarkupRenderer(this);
		form = new RichTextPage(this);

		setCommandListener(this);
		showScreen(MENU);
		display.setCurrent(this);

		// the carousel's pass brings the entries in and ends the loading animation
		setLoading(true);
		menu.setPendingItems(new String[][] {
				{ "menu_deals.png", "menu_food.png", "menu_map.png", "menu_messages.png", "menu_help.png" },
				{ "menu_deals-w.png", "menu_food-w.png", "menu_map-w.png", "menu_messages-w.png", "menu_help-w.png" } },
				new String[] { "title_deals.png", "title_food.png", "title_map.png", "title_messages.png", "title_help.png" });
		menu.startAnimation();
		menu.start();
	}

	/**
	 * Keys are ignored while busy.
	 */
	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Plays or stops the loading animation over the screen.
	 */
	public final void setLoading(boolean loading) {
		this.loading = loading;
		if (loading) {
			loadingAnimation.start();
		} else {
			loadingAnimation.stop();
		}
		repaint();
	}

	/**
	 * Shows the warning that the server can't be reached, over the current screen.
	 */
	public final void notifyConnectionFailed() {
		MessageBox box = new MessageBox(this);
		box.setBounds(0, 0, getWidth(), getHeight());
		box.setBackgroundColor(0x376938);
		box.setText("No connection.<tagbr>Please try again later.");
		messageBox = box;
		display.setCurrent(this);
		repaint();
	}

	public final String getLoginId() {
		return midlet.getAppProperty("Login-Id");
	}

	public final String getValidationCode() {
		return midlet.getAppProperty("Validation-Code");
	}

	/**
	 * For each occurrence of the tag, the number of characters since the end of the previous one.
	 */
	public static int[] splitByTag(String text, String tag) {
		int count = 0;
		for (int at = text.indexOf(tag); at != -1; at = text.indexOf(tag, at + tag.length())) {
			count++;
		}
		int[] lengths = new int[count];
		int from = 0;
		for (int i = 0; i < count; i++) {
			int at = text.indexOf(tag, from);
			lengths[i] = at - from;
			from = at + tag.length();
		}
		return lengths;
	}

	/**
	 * Scales the image to the width, keeping its proportions.
	 */
	public static Image scaleImage(Image source, int width) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int height = Math.max(1, sourceHeight * width / sourceWidth);
		int[] from = new int[sourceWidth * sourceHeight];
		source.getRGB(from, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] to = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				to[y * width + x] = from[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
			}
		}
		return Image.createRGBImage(to, width, height, true);
	}

	/**
	 * The image shown where a picture is missing.
	 */
	public static Image defaultImage() {
		try {
			return Image.createImage("/res/noicon.png");
		} catch (Exception e) {
			return Image.createImage(1, 1);
		}
	}

	/**
	 * The x that centres the text on the canvas.
	 */
	public final int centerTextX(String text) {
		return (getWidth() - font.stringWidth(text)) / 2;
	}

	public final int textWidth(String text) {
		return font.stringWidth(text);
	}

	protected final void paint(Graphics g) {
		try {
			switch (screen) {
			case MENU:
				graphics.setColor(0x303030);
				graphics.fillRect(0, 0, getWidth(), getHeight());
				menu.paint();
				break;
			case DEALS:
			case SHOPS:
				list.paint();
				break;
			case FOOD:
				categories.paint();
				break;
			case FORM:
				form.paint();
				break;
			default:
				page.render();
			}
		} catch (Exception e) {
			// a part that is still being set up is drawn on a later paint
		}
		Image frame = loadingAnimation.getCurrentFrame();
		if (loading && frame != null) {
			graphics.drawImage(frame, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (messageBox != null) {
			messageBox.drawText();
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode) {
		if (busy) {
			return;
		}
		// any key closes a message
		if (messageBox != null) {
			messageBox = null;
			repaint();
			return;
		}
		// a full-screen canvas gets the soft keys as keys: the left one exits or steps back, the
		// right one posts or sends
		if (keyCode == -6) {
			commandAction(screen == MENU ? exitCommand : backCommand, this);
			return;
		}
		if (keyCode == -7 && (screen == MESSAGES || screen == FORM)) {
			commandAction(screen == MESSAGES ? postCommand : sendCommand, this);
			return;
		}
		int action = getGameAction(keyCode);
		switch (screen) {
		case MENU:
			if (action == LEFT) {
				menu.previous();
			} else if (action == RIGHT) {
				menu.next();
			} else if (action == FIRE) {
				openEntry(menu.getFocusIndex());
			}
			break;
		case DEALS:
		case SHOPS:
			if (action == UP) {
				list.moveUp();
			} else if (action == DOWN) {
				list.moveDown();
			} else if (action == FIRE) {
				openListItem();
			}
			break;
		case FOOD:
			if (action == UP) {
				categories.scrollUp();
			} else if (action == DOWN) {
				categories.scrollDown();
			} else if (action == FIRE) {
				categoryName = categoryList.getJSONObject(categories.getCurrentIndex()).getString("name");
				request(SHOPS);
			}
			break;
		case FORM:
			if (action == UP) {
				form.scrollUp();
			} else if (action == DOWN) {
				form.scrollDown();
			} else if (action == FIRE) {
				editor = new TextBox("", form.getCurrentInput(), 200, TextField.ANY);
				editor.addCommand(okCommand);
				editor.setCommandListener(this);
				display.setCurrent(editor);
			}
			break;
		default:
			if (action == UP) {
				page.scrollUp();
			} else if (action == DOWN) {
				page.scrollDown();
			}
		}
		repaint();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			midlet.exitMIDlet();
		} else if (c == okCommand) {
			form.setCurrentInput(editor.getString());
			display.setCurrent(this);
		} else if (c == postCommand) {
			form.loadHeader("Post a message");
			form.setBounds(0, 0, getWidth(), getHeight());
			form.setText("<tagtxt>Name<tagtxtin><tagtxt>Message<tagtxtin><tagtxt>Mobile<tagtxtin><tagbr>"
					+ "<tagtxt2>FIRE edits the selected field.");
			form.setSecondInputDefault();
			showScreen(FORM);
		} else if (c == sendCommand) {
			request(POST);
		} else if (d == map) {
			map = null;
			display.setCurrent(this);
		} else if (screen == DEAL_PAGE || screen == SHOP_PAGE || screen == FORM) {
			// a page steps back to the list it came from
			showScreen(screen - 1);
		} else if (screen == SHOPS) {
			showScreen(FOOD);
		} else {
			showScreen(MENU);
		}
	}

	/**
	 * Asks the server for a screen's content, with keys ignored until the answer.
	 */
	private void request(int target) {
		task = target;
		setBusy(true);
		setLoading(true);
		new Thread(this).start();
	}

	/**
	 * Makes the call that task names, then shows its answer.
	 */
	public final void run() {
		int target = task;
		String answer = null;
		try {
			JSONObject call = new JSONObject();
			call.put("method", METHODS[target]);
			call.put("loginId", getLoginId());
			call.put("validationCode", getValidationCode());
			if (target == SHOPS) {
				call.put("categoryId", categoryList.getJSONObject(categories.getCurrentIndex()).get("id"));
			} else if (target == POST) {
				String[] inputs = form.getAllInputs();
				JSONArray fields = new JSONArray();
				for (int i = 0; i < inputs.length; i++) {
					fields.put(inputs[i] == null ? "" : inputs[i]);
				}
				call.put("inputs", fields);
			}
			answer = new NetworkLoader(this).postForm(SERVER_URL, "data=" + NetworkLoader.urlEncode(call.toString()));
		} catch (Exception e) {
			answer = null;
		}
		try {
			if (answer == null) {
				notifyConnectionFailed();
			} else {
				show(target, new JSONObject(answer));
			}
		} catch (Exception e) {
			notifyConnectionFailed();
		}
		setBusy(false);
		setLoading(false);
	}

	/**
	 * Hands a server answer to the part that shows it.
	 */
	private void show(int target, JSONObject answer) {
		int width = getWidth();
		int height = getHeight();
		if (target == DEALS) {
			deals = answer.getJSONArray("deals");
			int[] types = new int[deals.length()];
			String[] titles = new String[types.length];
			String[] contents = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				JSONObject deal = deals.getJSONObject(i);
				types[i] = deal.getInt("type");
				titles[i] = deal.getString("title");
				contents[i] = deal.getString("content");
			}
			list.setBounds(0, 0, width, height);
			list.initHeader("Deals");
			list.setTypedList(types, titles, contents);
		} else if (target == FOOD) {
			categoryList = answer.getJSONArray("categories");
			String[] names = new String[categoryList.length()];
			for (int i = 0; i < names.length; i++) {
				names[i] = categoryList.getJSONObject(i).getString("name");
			}
			categories.setTitle("Food");
			categories.setViewport(0, 0, width, height);
			categories.setPlainLines(names);
		} else if (target == SHOPS) {
			shops = answer.getJSONArray("shops");
			String[][] headers = new String[2][shops.length()];
			byte[][] icons = new byte[headers[0].length][];
			String[] names = new String[icons.length];
			String[] texts = new String[icons.length];
			for (int i = 0; i < icons.length; i++) {
				JSONObject shop = shops.getJSONObject(i);
				headers[0][i] = "home_fram-food.png";
				headers[1][i] = "home_fram-food-w.png";
				icons[i] = Base64Decoder.decode(shop.getString("icon"));
				names[i] = shop.getString("name");
				texts[i] = shop.getString("text");
			}
			list.setBounds(0, 0, width, height);
			list.initHeader("Food");
			list.setSubtitle(categoryName);
			list.setIconList(headers, icons, names, texts);
		} else {
			// the message list, also the answer to a post
			JSONArray messages = answer.getJSONArray("messages");
			String[] times = new String[messages.length()];
			String[] texts = new String[times.length];
			for (int i = 0; i < times.length; i++) {
				times[i] = messages.getJSONObject(i).getString("time");
				texts[i] = messages.getJSONObject(i).getString("text");
			}
			page.loadHeader("Messages");
			page.setArea(0, 0, width, height);
			page.buildTextList(times, texts);
			target = MESSAGES;
		}
		showScreen(target);
	}

	/**
	 * Opens the main menu's entry: Deals, Food, Map, Messages or Help.
	 */
	private void openEntry(int entry) {
		if (entry == 0) {
			request(DEALS);
		} else if (entry == 1) {
			request(FOOD);
		} else if (entry == 2) {
			map = new PoiMapCanvas(this);
			map.addCommand(backCommand);
			map.setCommandListener(this);
			display.setCurrent(map);
		} else if (entry == 3) {
			request(MESSAGES);
		} else {
			messageBox = new MessageBox(this);
			messageBox.setBounds(0, 0, getWidth(), getHeight());
			messageBox.setText("LEFT and RIGHT choose an entry.<tagbr>FIRE opens it.<tagbr>"
					+ "UP and DOWN scroll.<tagbr>Back steps back.");
		}
	}

	/**
	 * Opens the focused deal or shop as a page.
	 */
	private void openListItem() {
		page.setArea(0, 0, getWidth(), getHeight());
		if (screen == SHOPS) {
			// each shop has two focus stops, its header and its body
			JSONObject shop = shops.getJSONObject(list.getFocusIndex() / 2);
			page.loadHeader("Food");
			page.buildRatingMarkup(categoryName, shop.getString("name"), String.valueOf(shop.get("rating")),
					shop.getString("address"));
			showScreen(SHOP_PAGE);
			return;
		}
		JSONObject deal = deals.getJSONObject(list.getFocusIndex());
		if (deal.getInt("type") == 0) {
			page.loadHeader(deal.getString("title"));
			page.buildCouponBlock(deal.getInt("logo"), deal.getString("code"), deal.getString("description"),
					deal.getString("notes"), deal.getString("expire"));
		} else {
			byte[] picture = Base64Decoder.decode(deal.getString("image"));
			page.buildImageTextAlt(deal.getString("title"), Image.createImage(picture, 0, picture.length),
					deal.getString("remark"));
		}
		showScreen(DEAL_PAGE);
	}

	/**
	 * Makes the screen the current one, with its commands.
	 */
	private void showScreen(int target) {
		screen = target;
		removeCommand(exitCommand);
		removeCommand(backCommand);
		removeCommand(postCommand);
		removeCommand(sendCommand);
		addCommand(target == MENU ? exitCommand : backCommand);
		if (target == MESSAGES) {
			addCommand(postCommand);
		} else if (target == FORM) {
			addCommand(sendCommand);
		}
		repaint();
	}
}
