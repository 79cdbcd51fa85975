/*
 * Runs one paid purchase as a full-screen canvas driven by a byte state: 0 and 5 show the item
 * panel, 1 shows the sending text, 2 shows success and 3 shows failure. runPayment blocks its
 * caller until a key handler sets finished. The confirm key opens the SMS view, and PayCallback
 * later sets state 2 or 3 on this canvas. Paid counts are read and saved through PayRecordStore,
 * keyed by the item's totalTimes and the static channel.
 */
package dp.client.pay;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import dp.client.AppMidlet;
import dp.client.gui.ItemPanel;

public final class PayCanvas extends Canvas implements Runnable {

  static String phone = "13800138000";
  static byte channel = 1;
  /**
   * Registered items keyed by their totalTimes byte, which is also the record id PayRecordStore
   * uses.
   */
  public static Hashtable payItems = new Hashtable();

  byte state;
  PayItem item;
  public MIDlet midlet;
  Display display;
  ItemPanel panel;

  int width, height;
  String sendingText = "正在发送,请稍侯...",
    successText = "发送成功!",
    failText = "发送失败!",
    notPaidText="您还没完成付费,建议您继续付费",
    boughtText="购买成功,感谢您付费",
    confirmText = "确定",
    backText = "返回";
  /**
   * Copied from runPayment's ignoreDialog; when set, reaching zero remaining sends resets the
   * stored count to 0.
   */
  boolean saveEnabled;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public static final int fontHeight = font.getHeight();

  /**
   * Polled every 100 ms by runPayment on its own thread and set from key handling, so it is
   * volatile.
   */
  volatile boolean finished;
  com.downjoy.j2me.smspack.views.a smsView;

  private PayCanvas(byte itemIndex, MIDlet midlet) {
    setFullScreenMode(true);
    this.midlet = midlet;

    width = this.getWidth();
    height = this.getHeight();
    initItem(itemIndex);
    setState((byte)0);
  }

  private void initItem(byte itemIndex) {
    if (item == null) {
      // Works on a fresh PayItem built from the registered one, so paidTimes changes stay with
      // this canvas. The index must have been registered with registerItem.
      PayItem tmp = (PayItem)payItems.get(new Byte(itemIndex));
      item = new PayItem(tmp.totalTimes, tmp.price, tmp.name, tmp.template);
    }
    if (panel == null) {
      // Leaves one font-height row at the bottom for the confirm and back labels.
      panel = new ItemPanel(0, 0, width, height-font.getHeight());
    }
  }

  public final void keyPressed(int keyCode) {
    if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
      switch (this.state) {
        case 0:
          if (panel.isConfirmable()) {
            System.out.println("send");
            setState((byte)1);
            showSmsView();
          }
          return;
        case 2:
          // Rechecks the store after a success: zero remaining closes the canvas with state 2;
          // otherwise it returns to the panel for another send.
          int m = PayRecordStore.reduceTimes(item.totalTimes, item.calcTimes(channel), channel);
          if (m == 0) {
            if(saveEnabled){
              PayRecordStore.saveTimes(item.totalTimes, 0, channel);
            }
            finished = true;
          } else {
            setState((byte)0);
          }
          return;
        case 5:
          if (panel.isConfirmable()) {
            System.out.println("send");
            setState((byte)1);
            showSmsView();
          }
          return;
        case 3:
          setState((byte)0);
          return;
      }
    } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
      // The back key only acts on the panel; leaving from state 0 makes runPayment return 0.
      switch (this.state) {
        case 0:
          finished = true;
          return;
      }
    }
  }

  public final void pointerPressed(int x, int y) {
  }

  private void showSmsView() {
    smsView = new com.downjoy.j2me.smspack.views.a(midlet, this, "532", "008", new StringBuffer().append("").append(this.item.totalTimes).toString(), null, channel, "暗黑之血", item.buildDescription(channel), "");

    smsView.a(new PayCallback(this));
    Display.getDisplay(midlet).setCurrent(smsView);
  }

  /**
   * Sends the SMS directly instead of through the SMS view: 0 from SmsSender counts and saves one
   * paid send and shows success, any other value shows failure.
   */
  public final void run() {
    SmsSender.resetResult();
    byte re = SmsSender.sendPayment(item.totalTimes);
    if (re == 0) {
      PayRecordStore.saveTimes(item.totalTimes, ++item.paidTimes, channel);
      setState((byte)2);
      return;
    }
    setState((byte)3);
  }

  protected final void paint(Graphics g) {
    g.setClip(0, 0, this.width, this.height);

    g.setColor(0);
    g.fillRect(0, 0, this.width, this.height);

    g.setFont(font);
    switch (this.state) {
      case 0:
      case 5:
        panel.paint(g);
        g.setClip(0, 0, this.width, this.height);
        // 16777215 is 0xFFFFFF, white text on the black background.
        g.setColor(16777215);
        g.drawString(confirmText, 2, this.height-2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(backText, this.width-2, this.height-2, Graphics.BOTTOM | Graphics.RIGHT);
        return;
      case 1:
        g.setColor(16777215);
        g.drawString(sendingText, this.width >> 1, this.height >> 1, Graphics.BASELINE | Graphics.HCENTER);
        return;
      case 2:
        g.setColor(16777215);
        g.drawString(successText, this.width >> 1, this.height >> 1, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(confirmText, 2, this.height-2, Graphics.BOTTOM | Graphics.LEFT);
        // For example, with price 10 and channel 2 five sends are needed, so after three paid the
        // line urges paying more.
        if(item.paidTimes<item.calcTimes(channel)){
          g.drawString(notPaidText,this.width >> 1,(this.height >> 1)+fontHeight, Graphics.BASELINE | Graphics.HCENTER);
        } else {
          g.drawString(boughtText,this.width >> 1,(this.height >> 1)+fontHeight, Graphics.BASELINE | Graphics.HCENTER);
        }
        return;
      case 3:
        g.setColor(16777215);
        g.drawString(failText, this.width >> 1, this.height >> 1, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(confirmText, 2, this.height-2, Graphics.BOTTOM | Graphics.LEFT);
        return;
    }
  }

  final void setState(byte state) {
    this.state = state;
    // Rebuilding the description also recomputes item.paidTimes from the store, so the panel and
    // the success text agree.
    if (this.state == 0 && this.panel != null) {
      this.panel.setTitle(this.item.name);
      this.panel.setContent(this.item.buildDescription(channel));
      this.repaint();
    } else if (this.state == 2) {
      System.out.println("succ");
    }

    super.repaint();
    // Forces the paint to finish before returning, so the new state shows at once.
    super.serviceRepaints();
  }

  public static byte runPayment(byte item, MIDlet midlet, boolean ignoreDialog) {
    PayCanvas canvas = new PayCanvas(item, midlet);
    canvas.saveEnabled = ignoreDialog;
    
    // Returns 2 without showing anything when the stored count already covers every send this item
    // needs.
    int m = PayRecordStore.reduceTimes(canvas.item.totalTimes, canvas.item.calcTimes(channel), channel);
    if (m == 0) {
      return 2;
    }
    canvas.display = Display.getDisplay(midlet);

    canvas.display.setCurrent(canvas);
    // Blocks the calling thread until a key handler sets finished.
    while (!canvas.finished) {
      try {
        Thread.sleep(100L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    canvas.display.setCurrent(AppMidlet.mainScreen);
    AppMidlet.resume();
    AppMidlet.payPending = false;
    // The result is the final state: 2 after success, 0 after backing out of the panel.
    return canvas.state;
  }

  public static void setChannel(byte channel) {
    PayCanvas.channel = channel;
    SmsSender.resetPhoneIndex();
  }

  public static void registerItem(byte totalTimes, byte price, String name, String template) {
    PayItem item = new PayItem(totalTimes, price, name, template);
    payItems.put(new Byte(totalTimes), item);
  }

  public static String getItemName(byte totalTime) {
    PayItem tmp = (PayItem)payItems.get(new Byte(totalTime));
    return tmp.name;
  }
}
