// Stand-in for an outside library class (iaik.pki.utils.Constants): the platform line separator.
package iaik.pki.utils;

public class Constants {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
