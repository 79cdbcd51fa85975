/*
 * Starts the real AppMidlet once in a headless MicroEmulator and drives it through its list and
 * PayCanvas key presses. The stub SDK view answers each SMS with the static flag a.paid. Tests
 * check PayCanvas.state, the built description text and the stored pay records. After each test
 * the flag, channel 1 and the records for items 1 and 2 are reset. Payment runs on another thread,
 * so helpers poll the display instead of reading it once.
 */
package dp.client.pay;

import static org.junit.Assert.*;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.downjoy.j2me.smspack.views.a;

import dp.client.AppMidlet;

// 通过MicroEmulator Headless中真正的AppMidlet测试付费流程; 左软键-6为确定, 右软键-7为返回
public class PayFlowTest {

  /**
   * Shared by every test, since the emulator is started only once in start.
   */
  static MIDlet midlet;

  @BeforeClass
  public static void start() throws Exception {
    // The test reads the midlet's static fields directly, so both must see the same loaded
    // classes.
    Headless.main(new String[] {"--usesystemclassloader", "dp.client.AppMidlet"});
    midlet = MIDletBridge.getCurrentMIDlet();
    shown(List.class);
  }

  @After
  public void clear() {
    a.paid = false;
    PayCanvas.setChannel((byte)1);
    // Records 1 and 2 are FULL_GAME and GOLD; zeroing them keeps one test's payments out of the
    // next.
    PayRecordStore.saveTimes(1, 0, 0);
    PayRecordStore.saveTimes(2, 0, 0);
  }

  static Displayable shown(Class type) throws InterruptedException {
    // Up to 100 checks 50 ms apart, about five seconds, before failing.
    for (int i = 0; i < 100; i++) {
      Displayable d = Display.getDisplay(midlet).getCurrent();
      if (type.isInstance(d)) {
        return d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not shown: " + type);
  }

  static void select(int index) {
    ((List)AppMidlet.mainScreen).setSelectedIndex(index, true);
    ((CommandListener)midlet).commandAction(List.SELECT_COMMAND, AppMidlet.mainScreen);
  }

  static PayCanvas choose(int index) throws InterruptedException {
    select(index);
    return (PayCanvas)shown(PayCanvas.class);
  }

  // 确定发送, 在SDK视图中确定, 回到付费界面
  static void sendSms(PayCanvas canvas, boolean paid) throws InterruptedException {
    canvas.keyPressed(-6);
    a view = (a)shown(a.class);
    a.paid = paid;
    view.commandAction(null, view);
    shown(PayCanvas.class);
  }

  static void closed() throws InterruptedException {
    // Waits until the payment thread has cleared payPending and the main list is shown again.
    for (int i = 0; i < 100 && (AppMidlet.payPending || Display.getDisplay(midlet).getCurrent() != AppMidlet.mainScreen); i++) {
      Thread.sleep(50);
    }
    assertFalse(AppMidlet.payPending);
    assertSame(AppMidlet.mainScreen, Display.getDisplay(midlet).getCurrent());
  }

  @Test
  public void startListsItems() throws Exception {
    closed();
    List list = (List)AppMidlet.mainScreen;
    assertEquals(2, list.size());
    assertEquals("开启完整游戏", list.getString(0));
    assertEquals("购买1000金币", list.getString(1));
  }

  @Test
  public void unpaidSmsFailsAndBackCloses() throws Exception {
    PayCanvas canvas = choose(0);
    // Channel 1 splits the 4 yuan item into 4 messages of 1 yuan each.
    assertEquals("开启后可进入全部关卡,需支付4元,共4条短信,每条1元。已支付0元,还需4元。客服电话:13800138000",
      canvas.item.buildDescription(PayCanvas.channel));
    sendSms(canvas, false);
    // An unpaid answer leaves the canvas in state 3; confirming returns it to state 0.
    assertEquals(3, canvas.state);
    canvas.keyPressed(-6);
    assertEquals(0, canvas.state);
    canvas.keyPressed(-7);
    closed();
    assertEquals(0, canvas.state);
    // The record still shows 4 unpaid messages.
    assertEquals(4, PayRecordStore.reduceTimes(1, 4, 1));
  }

  @Test
  public void paidSmsCountUntilBought() throws Exception {
    PayCanvas canvas = choose(0);
    for (int paid = 1; paid <= 4; paid++) {
      sendSms(canvas, true);
      assertEquals(2, canvas.state);
      // After each paid message the unpaid count drops by one.
      assertEquals(4 - paid, PayRecordStore.reduceTimes(1, 4, 1));
      canvas.keyPressed(-6);
      if (paid < 4) {
        assertTrue(canvas.item.buildDescription(PayCanvas.channel).indexOf("已支付" + paid + "元,还需" + (4 - paid) + "元") > 0);
      }
    }
    closed();
    // After the fourth message the canvas closes by itself, still in state 2.
    assertEquals(2, canvas.state);
    // Selecting a bought item again shows no pay screen, and runPayment returns 2 at once.
    select(0);
    closed();
    assertEquals(2, PayCanvas.runPayment((byte)1, midlet, false));
  }

  @Test
  public void goldClearsRecordOncePaid() throws Exception {
    PayCanvas canvas = choose(1);
    sendSms(canvas, true);
    canvas.keyPressed(-6);
    sendSms(canvas, true);
    canvas.keyPressed(-6);
    closed();
    // GOLD is cleared once paid in full, so its count is back to 2 and a new purchase starts in
    // state 0.
    assertEquals(2, PayRecordStore.reduceTimes(2, 2, 1));
    canvas = choose(1);
    assertEquals(0, canvas.state);
    canvas.keyPressed(-7);
    closed();
  }

  @Test
  public void channelSetsSmsCountAndOthersDontCount() throws Exception {
    PayRecordStore.saveTimes(1, 1, 1);
    // The record saved for item 1 does not count under channel 2, so the description shows 0 paid.
    PayCanvas.setChannel((byte)2);
    PayCanvas canvas = choose(0);
    // Channel 2 splits the same 4 yuan into 2 messages of 2 yuan.
    assertEquals(2, canvas.item.calcTimes(PayCanvas.channel));
    assertTrue(canvas.item.buildDescription(PayCanvas.channel).indexOf("共2条短信,每条2元。已支付0元,还需4元") > 0);
    sendSms(canvas, true);
    canvas.keyPressed(-6);
    assertEquals(0, canvas.state);
    assertTrue(canvas.item.buildDescription(PayCanvas.channel).indexOf("已支付2元,还需2元") > 0);
    canvas.keyPressed(-7);
    closed();
  }

  @Test
  public void emptyDescriptionCannotBeConfirmed() throws Exception {
    PayCanvas.registerItem((byte)3, (byte)1, "空", "");
    // Started on its own thread like AppMidlet.commandAction, but without payPending, so closed
    // only waits for the list.
    new Thread() {
      public void run() {
        PayCanvas.runPayment((byte)3, midlet, false);
      }
    }.start();
    PayCanvas canvas = (PayCanvas)shown(PayCanvas.class);
    canvas.keyPressed(-6);
    // Confirming is ignored: the state stays 0 and the canvas stays on screen.
    assertEquals(0, canvas.state);
    assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    canvas.keyPressed(-7);
    closed();
  }
}
