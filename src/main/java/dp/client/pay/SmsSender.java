/*
 * Sends one fixed-text SMS to the selected number over the wireless messaging API and keeps the
 * outcome in a static result byte. The outcome is 0 for sent and 1 for any failure. Callers reset
 * the result to -127 before sending.
 */
package dp.client.pay;

import dp.client.AppMidlet;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {

  static String[] phoneNumbers = new String[] {"13800138000"};
  static byte phoneIndex = 0;

  static String smsPrefix = "sms://";

  static String payload = "";

  static byte result;

  public static void resetResult() {
    // -127 marks that no send has finished yet.
    result = -127;
  }

  static void resetPhoneIndex() {
    phoneIndex = 0;
  }

  static byte sendPayment(byte itemIndex) {
    resetPayload();

    // Clears the pending flag whether or not the send worked.
    byte re = sendSms();

    AppMidlet.payPending = false;
    setResult(re);

    return getResult();
  }

  private static void resetPayload() {
    payload = "123";
  }

  private static byte sendSms() {
    MessageConnection messageConnection = null;
    try {
      String dest = new StringBuffer().append(smsPrefix).append(phoneNumbers[phoneIndex]).toString();
      messageConnection = (MessageConnection)Connector.open(dest);
      TextMessage textMessage = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
      textMessage.setAddress(dest);
      textMessage.setPayloadText(payload);
      messageConnection.send(textMessage);
      messageConnection.close();
      System.out.println(new StringBuffer().append(dest).append(" ").append(payload).toString());
      return 0;
    } catch (Exception e) {
      try {
        if (messageConnection != null) {
          messageConnection.close();
        }
      } catch (Exception ex) {
      }
      // Any exception, from opening the connection through send, gives 1 after the connection is
      // closed if it was opened.
      return 1;
    }
  }

  private static void setResult(byte res) {
    result = res;
  }

  private static byte getResult() {
    return result;
  }
}
