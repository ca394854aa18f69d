/*
 * Static classifiers for byte codes: isTagA and isTagB test membership in fixed value sets, and
 * isYesNoCode accepts 90 or 89, or any code when the data is null or empty.
 */
package app.fenrano;

public class FenraNo {

  public static boolean isTagA(byte b) {
    return (b == 65 || b == 66 || b == 74 || b == 98 || b == 104 || b == 75);
  }

  public static boolean isTagB(int b) {
    if (b == 68 || b == 72 || b == 73 || b == 78 || b == 82 || b == 97 || b == 111 || b == 113 || b == 125 || b == -26 || b == -20)
      return true;
    else
      return false;
  }

  public static boolean isYesNoCode(int code, byte[] data) {
    if (data == null || data.length == 0) return true;
    return (code == 90 || code == 89);
  }

}
