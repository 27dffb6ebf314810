// Stand-in for an outside library class (iaik.utils.Util): stream helpers on the JDK.
package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Util {

  private Util() {
  }

  /** Reads the stream to its end. */
  public static byte[] readStream(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int r; (r = in.read(buf)) >= 0;) {
      out.write(buf, 0, r);
    }
    return out.toByteArray();
  }
}
