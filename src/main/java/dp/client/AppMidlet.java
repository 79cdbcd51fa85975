/*
 * Registers two paid items with PayCanvas and builds the shop list once. Each selection runs
 * PayCanvas.runPayment for the chosen item on a new thread. The static payPending flag is set
 * before that thread starts and cleared after runPayment returns, so a second selection cannot
 * start a payment while one is running. resume needs startApp to have set midlet first.
 */
package dp.client;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import dp.client.pay.PayCanvas;

public final class AppMidlet extends MIDlet implements CommandListener {

  public static Displayable mainScreen;
  public static boolean payPending;
  static AppMidlet midlet;

  // 计费项的编号, 也是付费记录的记录号
  static final byte FULL_GAME = 1, GOLD = 2;
  /**
   * Row order of the list follows this array, so a selected index maps straight back to its key.
   */
  static final byte[] itemKeys = new byte[] {FULL_GAME, GOLD};
  static final String payText = "需支付#money元,共#needtimes条短信,每条#onetimemoney元。已支付#havepaytimes元,还需#remaintimes元。客服电话:#phone";

  protected final void startApp() {
    // Built only once; later startApp calls just show the existing list again.
    if (mainScreen == null) {
      midlet = this;
      PayCanvas.registerItem(FULL_GAME, (byte)4, "开启完整游戏", "开启后可进入全部关卡," + payText);
      PayCanvas.registerItem(GOLD, (byte)2, "购买1000金币", "立即获得1000金币," + payText);
      String channel = getAppProperty("Pay-Channel");
      if (channel != null) {
        // A value that is not a number makes Byte.parseByte throw NumberFormatException.
        PayCanvas.setChannel(Byte.parseByte(channel));
      }
      List list = new List("商城", List.IMPLICIT);
      for (int i = 0; i < itemKeys.length; i++) {
        list.append(PayCanvas.getItemName(itemKeys[i]), null);
      }
      list.setCommandListener(this);
      mainScreen = list;
    }
    resume();
  }

  public static void resume() {
    Display.getDisplay(midlet).setCurrent(mainScreen);
  }

  public final void commandAction(Command c, Displayable d) {
    if (payPending) {
      return;
    }
    payPending = true;
    final byte key = itemKeys[((List)d).getSelectedIndex()];
    new Thread() {
      public void run() {
        // 金币可以反复购买, 付清后清除记录
        PayCanvas.runPayment(key, midlet, key == GOLD);
        // 已付清的项目不显示付费界面, runPayment直接返回, 不会清除payPending
        payPending = false;
      }
    }.start();
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
  }
}
