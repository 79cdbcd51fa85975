/*
 * Replaces the first or every occurrence of key in src with value, copying the text between
 * matches into a StringBuffer.
 */
package dp.client.util;

public final class TemplateUtil {

  // 把src中的key替换为value, all为true时替换全部, 否则只替换第一个
  public static String replace(String src, String key, String value, boolean all) {
    StringBuffer sb = new StringBuffer();
    int from = 0;
    // replace("a#x#x", "#x", "1", false) gives "a1#x"; with all true it gives "a11".
    int idx = src.indexOf(key);
    while (idx >= 0) {
      sb.append(src.substring(from, idx)).append(value);
      from = idx + key.length();
      idx = all ? src.indexOf(key, from) : -1;
    }
    return sb.append(src.substring(from)).toString();
  }
}
