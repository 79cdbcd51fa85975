/*
 * Holds a rectangle plus a title and content string and paints them in white: the title on the
 * first line, the content below it wrapped character by character to the width.
 */
package dp.client.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemPanel {

  int x, y, width, height;
  String title, content;

  public ItemPanel(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  // 没有内容时不能确认
  public final boolean isConfirmable() {
    return content != null && content.length() > 0;
  }

  // 标题在第一行, 内容在其下按字符折行
  public final void paint(Graphics g) {
    // content must be set before painting, since the loop reads its length.
    g.setClip(x, y, width, height);
    g.setColor(16777215);
    Font font = g.getFont();
    g.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);
    int lineY = y + font.getHeight();
    int start = 0, lineWidth = 0;
    for (int i = 0; i < content.length(); i++) {
      int w = font.charWidth(content.charAt(i));
      // A line breaks before the character that would pass width, but i > start keeps one
      // character per line at least; with width 10 and 4-pixel characters the third gives 12 > 10,
      // so two are drawn.
      if (lineWidth + w > width && i > start) {
        g.drawString(content.substring(start, i), x, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += font.getHeight();
        start = i;
        lineWidth = 0;
      }
      lineWidth += w;
    }
    g.drawString(content.substring(start), x, lineY, Graphics.TOP | Graphics.LEFT);
  }
}
