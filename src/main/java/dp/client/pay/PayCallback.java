/*
 * Receives the result of the SMS payment view and moves the payment canvas to its success or
 * failure state. On success it counts one more paid send and saves it. In both cases it shows the
 * canvas again.
 */
package dp.client.pay;

import javax.microedition.lcdui.Display;

public final class PayCallback {
  PayCanvas canvas;

  public PayCallback(PayCanvas canvas) {
    this.canvas = canvas;
  }

  // 支付结果回调, result为true表示支付成功
  public final void onPayResult(boolean result) {
    if (result) {
      System.out.println("callback-----支付成功");
      canvas.setState((byte)2);
      PayRecordStore.saveTimes(canvas.item.totalTimes, ++canvas.item.paidTimes, canvas.channel);
    } else {
      System.out.println("callback-----未完成支付");
      canvas.setState((byte)3);
    }
    Display.getDisplay(canvas.midlet).setCurrent(canvas);
  }
}
