/*
 * Converts a file to an absolute URI: the canonical file goes through File.toURI and then
 * normalize, both found by reflection, or a file URI is built from its path when toURI cannot be
 * found.
 */
package iaik.ades.util;

import iaik.xml.crypto.utils.URIException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

public class URIUtil {
  
  public static URI file2AbsoluteURI(File file) throws URIException,
      org.apache.xerces.util.URI.MalformedURIException, URISyntaxException {
    // use java.io.File.toURI() via reflection if available, otherwise build the file URI
    // from the canonical path
    Method method = null;
    Object uri = null;
    File canonicalFile = null;
    try {
      // Canonicalizing makes the path absolute; an I/O failure is rethrown as URIException.
      canonicalFile = file.getCanonicalFile();
    } catch (IOException x) {
      throw new URIException(x);
    }
    try {
      method = canonicalFile.getClass().getMethod("toURI");
      try {
        uri = method.invoke(canonicalFile);
        method = uri.getClass().getMethod("normalize");
        try {
          uri = method.invoke(uri);
        } catch (Exception e) {
          throw new URIException(e);
        }
      } catch (Exception x) {
        throw new URIException(x);
      }
    } catch (NoSuchMethodException nse) {
      // In the fallback, backslashes become slashes and a directory gets a trailing slash, so a
      // directory C:\docs becomes C:/docs/.
      String path = canonicalFile.getPath().trim();
      if (File.separatorChar == '\\') {
        path = path.replace('\\', '/');
      }
      if (canonicalFile.isDirectory() == true) {
        path = path + '/';
      }
      uri = new URI("file", null, path, null, null);
    }
    // Reparsing the string yields a java.net.URI whichever branch produced the object.
    return new URI(uri.toString());
  }

}
