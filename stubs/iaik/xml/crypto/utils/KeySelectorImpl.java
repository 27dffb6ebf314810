// Stand-in for an outside library class (iaik.xml.crypto.utils.KeySelectorImpl): a JDK KeySelector
// that gives the public key of the first X.509 certificate in the signature's KeyInfo.
package iaik.xml.crypto.utils;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class KeySelectorImpl extends KeySelector {

  public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
      XMLCryptoContext context) throws KeySelectorException {
    if (keyInfo != null) {
      for (Object o : keyInfo.getContent()) {
        if (o instanceof X509Data) {
          for (Object c : ((X509Data) o).getContent()) {
            if (c instanceof X509Certificate) {
              final PublicKey key = ((X509Certificate) c).getPublicKey();
              return () -> key;
            }
          }
        }
      }
    }
    throw new KeySelectorException("No X.509 certificate in the KeyInfo");
  }
}
