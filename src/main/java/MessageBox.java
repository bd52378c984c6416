import javax.microedition.lcdui.Graphics;

/**
 * 信息对话框组件
 */
public final class MessageBox {

    private AppConfig canvas;

    /**
     * 宽度,高度
     */
    private int width, height;
    /**
     * 画笔
     */
    private Graphics graphics;
    /**
     * 对话框颜色
     */
    private int backgroundColor = 0xFFBA26;
    /**
     * 提示内容
     */
    private String text;
    /**
     * 当前行已绘制文字的宽度
     */
    private int lineWidth;

    /**
     * 构件
     *
     * @param canvas 画布
     */
    public MessageBox(AppConfig canvas) {
        this.canvas = canvas;
    }

    /**
     * 设置MessageBox运行界面及部分信息
     *
     * @param x      此参数无用处
     * @param y      此参数无用处
     * @param width  此参数无用处，宽度取画布宽度
     * @param height 消息提示框所在区域的高度
     */
    public final void setBounds(int x, int y, int width, int height) {
        // drawText reads graphics and width set here, so this must run before it; the width
        // argument is ignored in favour of the canvas width.
        this.height = height;
        this.width = canvas.getWidth();
        graphics = canvas.graphics;
    }

    /**
     * 设置MessageBox背景颜色
     *
     * @param colour 颜色
     */
    public final void setBackgroundColor(int colour) {
        backgroundColor = colour;
    }

    /**
     * 设置MessageBox中显示的文本提示
     *
     * @param text 文本内容
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * 绘制渐变色
     *
     * @param paint       画笔
     * @param rgbStart    开始颜色
     * @param rgbStop     结束颜色
     * @param x           此参数无用处，横坐标固定为15
     * @param y           开始点纵坐标
     * @param width       渐变长度
     * @param height      渐变宽度
     */
    private static void drawGradient(Graphics paint, int rgbStart,
            int rgbStop, int x, int y, int width, int height) {
        paint.setColor(rgbStart);
        int sr = paint.getRedComponent();
        int sg = paint.getGreenComponent();
        int sb = paint.getBlueComponent();

        paint.setColor(rgbStop);
        int er = paint.getRedComponent();
        int eg = paint.getGreenComponent();
        int eb = paint.getBlueComponent();

        // 颜色采用整形计算，每步的步长多取1，保证能到达结束颜色
        int pr, pg, pb, rl, gl, bl;
        if (sr - er > 0) {
            // Integer division truncates, so each step is one more than the exact per-row change,
            // and the clamps below hold the colour at the end value once it is reached. For
            // 0xFF8F00 to 0xD15306 over 60 rows, red steps by 1 (46 / 60 + 1) and green by 2 (60 /
            // 60 + 1). A height of zero throws ArithmeticException.
            rl = (sr - er) / height + 1;
        } else {
            rl = (sr - er) / height - 1;
        }
        if (sg - eg > 0) {
            gl = (sg - eg) / height + 1;
        } else {
            gl = (sg - eg) / height - 1;
        }
        if (sb - eb > 0) {
            bl = (sb - eb) / height + 1;
        } else {
            bl = (sb - eb) / height - 1;

        }
        pr = sr;
        pg = sg;
        pb = sb;

        for (int i = 0; i < height; i++) {
            pr = pr - rl;
            pg = pg - gl;
            pb = pb - bl;

            // 如果开始颜色大于结束颜色
            if (sr > er) {
                // 将红色分量限制在开始颜色与结束颜色之间
                if (pr > sr) {
                    pr = sr;
                }
                if (pr < er) {
                    pr = er;
                }
            } else {
                if (pr > er) {
                    pr = er;
                }
                if (pr < sr) {
                    pr = sr;
                }
            }
            if (sg > eg) {
                if (pg > sg) {
                    pg = sg;
                }
                if (pg < eg) {
                    pg = eg;
                }
            } else {
                if (pg > eg) {
                    pg = eg;
                }
                if (pg < sg) {
                    pg = sg;
                }
            }
            if (sb > eb) {
                if (pb > sb) {
                    pb = sb;
                }
                if (pb < eb) {
                    pb = eb;
                }
            } else {
                if (pb > eb) {
                    pb = eb;
                }
                if (pb < sb) {
                    pb = sb;
                }
            }
            // Each component stays between its start and end values, so all lie in 0..255 and the
            // shifts pack them into 0xRRGGBB without overlap.
            paint.setColor((pr << 16) + (pg << 8) + pb);
            // The x argument is ignored; every stripe starts at x 15, one pixel row per step.
            paint.fillRect(15, y + i, width, 1);
        }

    }

    /**
     * 绘制TIPS文本
     */
    public final void drawText() {
        lineWidth = 0;
        int fontWidth = graphics.getFont().stringWidth("我");// 每个字的宽度
        int fontHeight = graphics.getFont().getHeight();// 每个字的高度
        String TagBR = "<tagbr>";
        int[] tagPosition = AppConfig.splitByTag(text, TagBR);
        int fullWidth = width - 30;
        // Characters per row, measured by the width of one full-width character. With a 240 px
        // canvas and 12 px glyphs, fullWidth is 210 and (210 - 30) / 12 gives 15 per row. A result
        // of zero makes the divisions below throw.
        int charsPerRow = (fullWidth - 30) / fontWidth;// 每行可以显示多少个文字

        int rowLength = 0;
        int index = 1;
        for (int i = 0; i < tagPosition.length; i++) {
            // Adds the unused tail of the last row of each segment before a break. With 15 per
            // row, an entry of 20 ends its second row at 30 and leaves 10; an entry of 5 also
            // leaves 10, and an empty one takes a whole row.
            while (index * charsPerRow < tagPosition[i]) {
                index++;
            }
            rowLength += index * charsPerRow - tagPosition[i];
            index = 1;
        }
        // Rows for the text without the tag characters plus the unused tails, rounded up: 5
        // characters, a break and 20 more leave 25 and a tail of 10, which need 3 rows of 15.
        int rowCount = (text.length() - tagPosition.length * TagBR.length() + rowLength)
                / charsPerRow;// 显示这些文字要多少行
        if ((text.length() - tagPosition.length * TagBR.length() + rowLength)
                % charsPerRow != 0) {
            rowCount++;
        }

        // Leaves 15 px of padding above and below the text, which starts at fullY + 15.
        int fullHeight = fontHeight * rowCount + 30;
        // Centres the box in the height minus 25 px. A height of 320 with 3 rows of 16 px gives
        // fullHeight 78 and fullY 108.
        int fullY = (height - 25) / 2 - fullHeight / 2;
        int boxBottom = fullY + fullHeight;
        int textY = fullY + 15;
        int charIndex = 0;
        int segmentLength = 0;
        int posIndex = 0;
        // Only these two colours draw a box; any other value leaves just the white text.
        if (backgroundColor == 0xFFBA26) {// 默认配色，橙色渐变
            graphics.setColor(0xFF8F00);
            graphics.fillRect(16, fullY - 1, fullWidth - 2, 1);

            drawGradient(graphics, 0xFF8F00, 0xD15306, 15, fullY, fullWidth,
                    fullHeight);

            graphics.setColor(0xD15306);
            graphics.fillRect(16, boxBottom, fullWidth - 2, 1);
        } else if (backgroundColor == 0x376938) {// 灰色渐变

            graphics.setColor(0x777777);
            graphics.fillRect(16, fullY - 1, fullWidth - 2, 1);

            drawGradient(graphics, 0x777777, 0x404040, 15, fullY, fullWidth,
                    fullHeight);

            graphics.setColor(0x404040);
            graphics.fillRect(16, boxBottom, fullWidth - 2, 1);
        }

        graphics.setColor(0xFFFFFF);
        int i = 0;
        while (i < rowCount) {
            lineWidth = 0;
            int j = 0;
            while (j < charsPerRow) {
                // Any exception while drawing a character is caught, so the loops always run out
                // their counts.
                try {
                    graphics.drawChar(text.charAt(charIndex),
                            30 + fontWidth * j, textY + i
                                    * fontHeight, Graphics.TOP
                                    | Graphics.LEFT);
                    charIndex++;
                    lineWidth += graphics.getFont().stringWidth(
                            String.valueOf(text.charAt(charIndex)));
                    segmentLength++;
                    // an empty segment right after a break ends at once and leaves an empty row
                    while (tagPosition[posIndex] == segmentLength) {// 当前这一小段已经结束，则换一行并跳过标记
                        i++;
                        // Set to -1 so the j++ below restarts the new row at column 0; charIndex
                        // then skips the tag's characters.
                        j = -1;
                        posIndex++;
                        segmentLength = 0;
                        charIndex += TagBR.length();
                        lineWidth = 0;
                    }
                } catch (Exception e) {
                }
                j++;
            }
            i++;
        }
    }
}
