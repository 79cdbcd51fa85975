// 替身(stand-in): 短信支付SDK的视图。SDK是计费服务, 这里不重建, 只按PayCanvas的调用写成。
// 显示传入的名称和说明, "确定"以paid回答PayCallback; paid为false(未付费), 只有测试自己会设置它。
package com.downjoy.j2me.smspack.views;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import dp.client.pay.PayCallback;

public final class a extends Form implements CommandListener {

  public static boolean paid;
  PayCallback callback;

  public a(MIDlet midlet, Displayable back, String s1, String s2, String s3, String s4, byte channel, String name, String description, String s5) {
    super(name);
    append(description);
    addCommand(new Command("确定", Command.OK, 1));
    setCommandListener(this);
  }

  public final void a(PayCallback callback) {
    this.callback = callback;
  }

  public final void commandAction(Command c, Displayable d) {
    callback.onPayResult(paid);
  }
}
