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
    return (byte)(price/channel);
  }

  public final String buildDescription(byte channel) {
    byte needTimes = calcTimes(channel);
    byte m = (byte)PayRecordStore.reduceTimes(totalTimes, needTimes, channel);
    paidTimes = (byte)(needTimes-m);
    String desc = new String(template);
    desc = TemplateUtil.replace(desc, "#money", new StringBuffer().append("").append(price).toString(), true);
    desc = TemplateUtil.replace(desc, "#needtimes", new StringBuffer().append("").append(needTimes).toString(), true);
    desc = TemplateUtil.replace(desc, "#remaintimes", new StringBuffer().append("").append(m*PayCanvas.channel).toString(), true);
    desc = TemplateUtil.replace(desc, "#onetimemoney", new StringBuffer().append("").append(channel).toString(), true);
    desc = TemplateUtil.replace(desc, "#havepaytimes", new StringBuffer().append("").append(paidTimes*PayCanvas.channel).toString(), true);
    desc = TemplateUtil.replace(desc, "#phone", new StringBuffer().append("").append(PayCanvas.phone).toString(), true);
    return desc;
  }
}
