/*
 * Holds one purchasable item and turns its text template into a description using the paid count
 * stored for the current channel.
 */
package dp.client.pay;

import dp.client.util.TemplateUtil;

public final class PayItem {

  public byte totalTimes, price;

  String name, template;

  public byte paidTimes;

  public PayItem(byte totalTimes, byte price, String name, String template) {
    this.totalTimes = totalTimes;
    this.price = price;
    this.name = name;
    this.template = template;
  }

  public final byte calcTimes(byte channel) {
    // Sends needed on this channel, for example price 10 and channel 2 give 5.
    return (byte)(price/channel);
  }

  public final String buildDescription(byte channel) {
    byte needTimes = calcTimes(channel);
    byte m = (byte)PayRecordStore.reduceTimes(totalTimes, needTimes, channel);
    paidTimes = (byte)(needTimes-m);
    String desc = template;
    desc = TemplateUtil.replace(desc, "#money", String.valueOf(price), true);
    desc = TemplateUtil.replace(desc, "#needtimes", String.valueOf(needTimes), true);
    // With price 10, channel 2 and a stored record {3,2}: needTimes 5, m 2, paidTimes 3, so
    // #remaintimes becomes 4 and #havepaytimes 6.
    desc = TemplateUtil.replace(desc, "#remaintimes", String.valueOf(m*PayCanvas.channel), true);
    desc = TemplateUtil.replace(desc, "#onetimemoney", String.valueOf(channel), true);
    desc = TemplateUtil.replace(desc, "#havepaytimes", String.valueOf(paidTimes*PayCanvas.channel), true);
    desc = TemplateUtil.replace(desc, "#phone", PayCanvas.phone, true);
    return desc;
  }
}
