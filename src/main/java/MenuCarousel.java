/*
 * A horizontal scrolling menu bar for a MIDP canvas. It loads item images from /res in two rows,
 * normal and highlighted, fits an odd number of slots between the arrows, and shows a window of
 * items with a highlighted one in the center slot. next and previous rotate that window by one
 * item, wrapping around the list, and paint draws the background, arrows, items and the focused
 * item's title. setPendingItems stores new names and startAnimation arms a pass. A thread from
 * start then slides the bar down 40 pixels, reloads the items and slides the bar back while the
 * canvas is marked busy.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * 水平滚动轴菜单。 采用线程运行实现动画效果。
 * </p>
 */
public final class MenuCarousel implements Runnable {

    /**
	 * 主画布
	 */
    private AppConfig canvas;
    /**
     * 画笔
     */
    private Graphics graphics;
    /**
     * 背景图片资源
     */
    private Image bgTile, bgLeft, bgRight, arrowLeft, arrowRight, bgCenter;
    /**
	 * 显示图片，第0行为普通图片，第1行为高亮图片
	 */
	private Image[][] itemImages;
    /**
     * 当前焦点元素索引
     */
    private int focusIndex;

    /**
     * MenuCarousel的大小
     */
    private int width, height;
    /**
     * 可用于显示多少个可选项。相当于于显示图片数量，总是为基数
     */
    private int visibleCount;
    /**
     * 出现于可见内容的图片
     */
    private Image[] visibleItems;
    /**
     * 所有已经加载的标题图片
     */
	private Image[] titleImages;
    /**
     * 菜单在Y轴的定位点
     */
    private int yOffset;
    /**
     * 动画是否播放
     */
    private boolean animating;
    /**
     * 动画偏移
     */
    private int animOffset;
    /**
     * 第一个显示内容的索引
     */
    private int offset = 0;
    /**
     * 最后一个显示内容的索引
     */
    private int endIndex = 0;
    /**
     * 动画线程
     */
    private Thread animThread;
    /**
     * 显示图片之间预留的空隙
     */
    private int itemGap;
    /**
     * 对应visibleItems索引，每张图片绘制的X坐标。
     */
    private int[] itemX;
    /**
     * MenuCarousel中居中元素的索引号。 当元素数为基数时指该元素，为偶数时指该元素右中心点
     */
    private int centerSlot;
    /**
     * MenuCarousel中每个元素的标题名称
     */
    private String[] titleNames;
    /**
     * 是否显示标题名称
     */
    private boolean titleVisible = false;
    /**
     * 新一批需要显示的图片名称
     */
    private String[][] pendingImageNames;
    /**
     * 新一批需要显示的标题名称
     */
    private String[] pendingTitles;
    /**
     * 新一批内容的位置，动画结束后重置
     */
    private int pendingPosition = 0;

    /**
     * 所有显示内容的名称
     */
    private String[][] imageNames;

    /**
     * 构造器
     *
     * @param canvas 画布
     */
    public MenuCarousel(AppConfig canvas) {
        this.canvas = canvas;
        // Size is read from the canvas here and again in setBounds.
        width = canvas.getWidth();
        height = canvas.getHeight();

        // 初始化背景图片,数据
        try {
            // Each group of images loads in its own try, so a failing file leaves it and the rest
            // of its group null. layoutItems and paint dereference the arrows and bgCenter, so
            // those must load.
            bgTile = Image.createImage("/res/menu_bg.png");
            bgLeft = Image.createImage("/res/menu_bg-left.png");
            bgRight = Image.createImage("/res/menu_bg-right.png");
        } catch (Exception e) {
        }
        try {
            arrowLeft = Image.createImage("/res/menu_arrow-left.png");
            arrowRight = Image.createImage("/res/menu_arrow-right.png");
        } catch (Exception e) {
        }
        try {
            bgCenter = Image.createImage("/res/menu_bg-center.png");
            Image.createImage("/res/group_bg01.png");
        } catch (Exception e) {
        }
    }

    /**
     * 启动动画线程
     */
    public final void start() {
        // Each call makes a new thread. run works only while animating is set, so a start without
        // startAnimation ends at once.
        animThread = new Thread(this);
        animThread.start();
    }

    /**
     * 运行线程，标题用动画
     */
    public final void run() {
        // Each pass clears animating first, so the loop repeats only if startAnimation is called
        // again during the pass.
        while (animating) {
            canvas.setBusy(true);
            titleVisible = false;
            animating = false;
            // Slide-out: animOffset goes 0, 20, 40 with 5 ms pauses, pushing the bar down 40
            // pixels. Only the bottom 40-pixel strip of the canvas is repainted.
            for (int i = 0; i <= 40; i += 20) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                }
                animOffset = i;
                canvas.repaint(0, height - 40, width, 40);
            }

            // Rebuilds from the pending names, so setPendingItems must have set them, since
            // loadItems reads the first row's length.
            loadItems(pendingImageNames, pendingTitles);
            loadImages();
            layoutItems();

            canvas.setLoading(false);
            // Slide-in: animOffset returns 40, 20, 0 with full repaints, so the new items end at
            // the bar's usual place.
            for (int i = 40; i >= 0; i -= 20) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                }
                animOffset = i;
                canvas.repaint();
            }

            // Pending data is cleared and the title shown only after the slide ends, and busy is
            // released last.
            pendingImageNames = null;
            pendingTitles = null;
            pendingPosition = 0;
            titleVisible = true;
            canvas.setBusy(false);
        }
    }

    /**
     * 加载所有菜单项
     *
     * @param image_names 图片的名称
     * @param names       标题名称
     */
    public final void loadItems(String[][] image_names, String[] names) {
        // Every row gets the first row's length. Rows 0 and 1 are read by layoutItems, advance and
        // previous, so at least two rows are expected.
        this.imageNames = image_names;
        itemImages = new Image[image_names.length][image_names[0].length];
        loadImages();
        layoutItems();

        // A null names clears the titles, so paint draws no title.
        titleNames = null;
        if (names != null) {// 如果标题不是空
            titleNames = names;
            // paint indexes titleImages by focusIndex, so title i belongs to item i.
            titleImages = new Image[names.length];
            // 初始化分步标题
            for (int i = 0; i < titleNames.length; i++) {
                // A title that fails to load stays null; paint skips null titles.
                try {
                    if (titleNames[i] != null)
                        titleImages[i] = Image.createImage("/res/" + titleNames[i]);
                } catch (Exception e) {
                }
            }
            // Starts a thread, which runs a slide pass only if startAnimation has armed one.
            start();
        }

    }

    /**
     * 导入图片数据
     */
    private void loadImages() {
        // Each image loads in its own try, so one failing file leaves only that cell null. The
        // outer try catches a null name array.
        try {
            for (int row = 0; row < imageNames.length; row++) {
                for (int col = 0; col < imageNames[row].length; col++) {
                    try {
                        itemImages[row][col] = Image.createImage("/res/"
								+ imageNames[row][col]);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置MenuCarousel中内容布局，以宽度、visibleCount为基准
     */
    private void layoutItems() {
        // Resets the window to start at item 0.
        offset = 0;
        // Counts slots in widths of the first item image. With width 240, arrows of 16 each, a
        // center image of 50 and 36-pixel items, (240-16-16-50)/36 = 4.
        visibleCount = (width - arrowRight.getWidth() - arrowLeft.getWidth() - bgCenter.getWidth())
				/ itemImages[0][0].getWidth();
        // Makes the count odd: an even 4 becomes 5, while an odd 5 drops to 4 and returns to 5, so
        // there is always one middle slot.
        if (visibleCount % 2 != 0) {
            visibleCount--;// 确保可显示的个数都为偶数
        }
        visibleCount++;// 再加一项，使个数为奇数
        visibleItems = new Image[visibleCount];
        itemX = new int[visibleCount];
        // For 5 slots the center is slot 2. focusIndex equals it because the window starts at item
        // 0.
        centerSlot = visibleCount / 2;
        focusIndex = centerSlot;

        // 按分布，初始化要显示图片对象
        if (itemImages[0].length >= visibleCount) {// 如果加载的项目比显示的项目要多的情况下
            endIndex = visibleCount - 1;
            for (int i = 0; i < visibleCount; i++) {
                if (i == centerSlot) {// 高亮图片
                    visibleItems[i] = itemImages[1][i];
                } else {
                    visibleItems[i] = itemImages[0][i];
                }
            }
            // Spacing takes the center item as 46 wide and the others as 36. In the example,
            // 240-16-16-46-4*36 = 18 over 6 gaps gives 3. paint steps x with the same sizes.
            itemGap = (width - arrowLeft.getWidth() - arrowRight.getWidth() - 46 - (visibleCount - 1) * 36)
                    / (visibleCount + 1);
        } else {
            // 加载的项目少于可显示的个数，以加载的项目数确定居中元素
            endIndex = itemImages[0].length - 1;
            // With fewer items the center is the middle loaded item, for example slot 1 for 3
            // items. Only that many slots are filled, and paint shifts them so this slot lands
            // mid-bar.
            centerSlot = itemImages[0].length / 2;
            focusIndex = centerSlot;
            for (int i = 0; i < itemImages[0].length; i++) {
                if (i == centerSlot) {
                    visibleItems[i] = itemImages[1][i];
                } else {
                    visibleItems[i] = itemImages[0][i];
                }
            }

            // The gap still uses visibleCount, so spacing matches the full layout.
            itemGap = (width - arrowLeft.getWidth() - arrowRight.getWidth() - 46 - (visibleCount - 1) * 36)
                    / (visibleCount + 1);
        }
    }

    /**
     * 前进一项
     *
     * @param range 此参数无用处
     */
    public final void advance(int range) {
        // offset, endIndex and focusIndex each step up and wrap to 0 past the last item. The
        // window is then refilled, with the center slot taking its image from row 1.
        int wrapIndex = 0;

        offset++;

        if (offset > itemImages[0].length - 1) {
            offset = 0;
        }
        endIndex++;
        if (endIndex > itemImages[0].length - 1) {
            endIndex = 0;
        }
        focusIndex++;
        if (focusIndex > itemImages[0].length - 1) {
            focusIndex = 0;
        }

        // 对可显示图片数据，进行"前进"设置
        if (itemImages[0].length >= visibleCount) {// 如果加载的菜单项目等于或者大于视图最大个数情况下。
            // offset < endIndex means the window does not cross the list end, so slot i shows item
            // offset+i.
            if (offset < endIndex) {
                wrapIndex = 0;
                for (int i = 0; i < visibleCount; i++) {
                    if (i == centerSlot) {
                        visibleItems[i] = itemImages[1][offset + i];
                    } else {
                        visibleItems[i] = itemImages[0][offset + i];
                    }
                }
            } else {
                // Slots past the list end take items 0, 1, and so on through wrapIndex. With 7
                // items and 5 slots, three advances give offset 3 and endIndex 0, so the slots
                // show 3, 4, 5, 6, 0 and slot 2 highlights item 5, matching focusIndex 5.
                wrapIndex = 0;
                for (int i = 0; i < visibleCount; i++) {
                    if (offset + i < itemImages[0].length) {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][offset + i];
                        } else {
                            visibleItems[i] = itemImages[0][offset + i];
                        }
                    } else {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][wrapIndex];
                        } else {
                            visibleItems[i] = itemImages[0][wrapIndex];
                        }
                        wrapIndex++;
                    }
                }
            }
        } else {// 如果加载项目少于视图支持项目的情况下
            // Only the first count slots are filled. With 3 items, one advance gives offset 1 and
            // endIndex 0, so the slots show 1, 2, 0 and slot 1 highlights item 2.
            if (offset < endIndex) {
                wrapIndex = 0;
                for (int i = 0; i < itemImages[0].length; i++) {
                    if (i == centerSlot) {
                        visibleItems[i] = itemImages[1][offset + i];
                    } else {
                        visibleItems[i] = itemImages[0][offset + i];
                    }
                }
            } else {
                wrapIndex = 0;
                for (int i = 0; i < itemImages[0].length; i++) {
                    if (offset + i < itemImages[0].length) {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][offset + i];
                        } else {
                            visibleItems[i] = itemImages[0][offset + i];
                        }
                    } else {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][wrapIndex];
                        } else {
                            visibleItems[i] = itemImages[0][wrapIndex];
                        }
                        wrapIndex++;
                    }
                }

            }
        }
    }

    /**
     * 使MenuCarousel后退一项
     */
    public final void previous() {

        // Shows the title and starts a thread before stepping. Each index steps down and wraps to
        // the last item, then the window is refilled as in advance.
        titleVisible = true;
        start();
        int wrapIndex = 0;

        offset--;

        if (offset < 0) {
            offset = itemImages[0].length - 1;
        }
        endIndex--;
        if (endIndex < 0) {
            endIndex = itemImages[0].length - 1;
        }
        focusIndex--;
        if (focusIndex < 0) {
            focusIndex = itemImages[0].length - 1;
        }

        // 对可显示图片数据，进行"后退"设置
        if (itemImages[0].length >= visibleCount) {// 如果加载的菜单项目等于或者大于视图最大个数情况下。
            if (offset < endIndex) {
                wrapIndex = 0;
                for (int i = 0; i < visibleCount; i++) {
                    if (i == centerSlot) {
                        visibleItems[i] = itemImages[1][offset + i];
                    } else {
                        visibleItems[i] = itemImages[0][offset + i];
                    }
                }
            } else {
                // Stepping back from the first layout with 7 items and 5 slots gives offset 6 and
                // endIndex 3, so the slots show 6, 0, 1, 2, 3 and item 1 is highlighted, matching
                // focusIndex 1.
                wrapIndex = 0;
                for (int i = 0; i < visibleCount; i++) {
                    if (offset + i < itemImages[0].length) {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][offset + i];
                        } else {
                            visibleItems[i] = itemImages[0][offset + i];
                        }
                    } else {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][wrapIndex];
                        } else {
                            visibleItems[i] = itemImages[0][wrapIndex];
                        }
                        wrapIndex++;
                    }
                }
            }
        } else {// 如果加载项目少于视图支持项目的情况下
            if (offset < endIndex) {
                wrapIndex = 0;
                for (int i = 0; i < itemImages[0].length; i++) {
                    if (i == centerSlot) {
                        visibleItems[i] = itemImages[1][offset + i];
                    } else {
                        visibleItems[i] = itemImages[0][offset + i];
                    }
                }
            } else {
                wrapIndex = 0;
                for (int i = 0; i < itemImages[0].length; i++) {
                    if (offset + i < itemImages[0].length) {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][offset + i];
                        } else {
                            visibleItems[i] = itemImages[0][offset + i];
                        }
                    } else {
                        if (i == centerSlot) {
                            visibleItems[i] = itemImages[1][wrapIndex];
                        } else {
                            visibleItems[i] = itemImages[0][wrapIndex];
                        }
                        wrapIndex++;
                    }
                }

            }
        }

    }

    /**
     * 前进一项
     */
    public final void next() {
        // Shows the title and starts a thread, like previous, then steps forward through advance.
        titleVisible = true;
        start();
        advance(1);
    }

    /**
     * 设置MenuCarousel的Y坐标
     *
     * @param x 此参数无用处
     * @param y Y坐标
     */
    public final void setBounds(int x, int y) {
        // paint uses graphics and yOffset from here, so this must run before the first paint.
        yOffset = y;
        width = canvas.getWidth();
        height = canvas.getHeight();
        graphics = canvas.graphics;
    }

    /**
     * 绘制MenuCarousel
     */
    public final void paint() {
        // 绘制背景层，左右两边各40，中间按12平铺
        graphics.drawImage(bgLeft, 0, yOffset + animOffset, Graphics.TOP
				| Graphics.LEFT);
        // Tiles start at x 40 and step 12 while x stays at or below width-40, where the right cap
        // is drawn. Every layer uses yOffset+animOffset, so the whole bar slides during a pass.
        int i = 40;
        for (; i <= width - 40; i += 12) {
            graphics.drawImage(bgTile, i, yOffset + animOffset, Graphics.TOP
					| Graphics.LEFT);
        }
        graphics.drawImage(bgRight, width - 40, yOffset + animOffset,
				Graphics.TOP | Graphics.LEFT);

        // 绘制左,右指示箭头
        graphics.drawImage(arrowLeft, 0, yOffset + animOffset, Graphics.TOP
				| Graphics.LEFT);
        // The right arrow sits flush with the right edge.
        graphics.drawImage(arrowRight, width - arrowRight.getWidth(), yOffset
				+ animOffset, Graphics.TOP | Graphics.LEFT);

        // 绘制居中缝隙图
        graphics.drawImage(bgCenter, width / 2 - bgCenter.getWidth() / 2,
				yOffset + animOffset, Graphics.TOP | Graphics.LEFT);

        // 绘制标准项目
        if (itemImages[0].length >= visibleCount) {// 如果加载的菜单项目等于或者大于视图最大个数情况下
            // x advances by 46+2*itemGap past the center slot and by 36+itemGap past the others,
            // matching layoutItems. A null image from a failed load throws, and the catch leaves
            // its slot empty but still spaced. itemX records each slot's x.
            int x = arrowLeft.getWidth() + itemGap;
            for (int j = 0; j < visibleCount; j++) {
                try {
                    graphics.drawImage(visibleItems[j], x, yOffset
							+ animOffset, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                itemX[j] = x;
                if (j == centerSlot) {
                    x += 46 + 2 * itemGap;
                } else {
                    x += 36 + itemGap;
                }
            }
        } else {// 如果加载项目少于视图支持项目的情况下
            // span slots are skipped on the left so the items sit centered. 5 slots and 3 items
            // give span 1, which puts the center item in the bar's middle position.
            int span = (visibleCount - itemImages[0].length) / 2;
            int x = arrowLeft.getWidth() + itemGap;
            for (int k = 0; k < span; k++) {
                x += 36 + itemGap;
            }

            for (int j = 0; j < itemImages[0].length; j++) {
                try {
                    graphics.drawImage(visibleItems[j], x, yOffset
							+ animOffset, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                itemX[j] = x;
                if (j == centerSlot) {
                    x += 46 + 2 * itemGap;
                } else {
                    x += 36 + itemGap;
                }
            }

        }

        // 绘制MenuCarousel图顶端标题名称。
        if (titleVisible && titleNames != null) {// 如果允许显示标题并且标题名称不是空
            // The title is centered with its bottom 3 pixels below yOffset. It ignores animOffset,
            // and run hides it during a slide. A focusIndex past the title array is swallowed by
            // the catch.
            try {
                if (titleImages[focusIndex] != null) {
                    graphics.drawImage(titleImages[focusIndex], width / 2
							- titleImages[focusIndex].getWidth() / 2, yOffset
							- titleImages[focusIndex].getHeight() + 3,
                            Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * 取得当前MenuCarousel项焦点索引
     *
     * @return 焦点索引号
     */
    public final int getFocusIndex() {
        // This is an item index, not a slot. After layout it equals centerSlot, and each next or
        // previous moves it by one with wrapping.
        return focusIndex;
    }

    /**
     * 允许动画
     */
    public final void startAnimation() {
        // Keys are ignored from here until the pass ends, so next and previous cannot run while
        // the pass thread reloads the items.
        canvas.setBusy(true);
        // This only arms a pass; run performs it when a thread is next started.
        animating = true;
    }

    /**
     * 停止动画
     */
    public final void stopAnimation() {
        // Clearing the flag stops another pass from starting, but a pass already running finishes.
        // The caller then blocks for 500 ms.
        animating = false;
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    /**
     * 设置出现于canvas项目
     *
     * @param imageNames 图项目的名称
     * @param names      标题名称
     */
    public final void setPendingItems(String[][] imageNames, String[] names) {
        // Stored for run, which loads them and clears both after the slide-in.
        pendingImageNames = imageNames;
        pendingTitles = names;
    }
}
