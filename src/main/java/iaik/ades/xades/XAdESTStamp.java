package iaik.ades.xades;

import iaik.ades.TimeStampImpl;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A time-stamp of a XAdES signature; the wrapped object is the XAdES time-stamp property.
 */
public class XAdESTStamp extends TimeStampImpl {

  public XAdESTStamp(X509Certificate signatureCertificate,
    XAdESCertificateValidationData validationData, Date signingTime,
    boolean valid, String signatureAlgorithm, Object timeStamp) {
    super(signatureCertificate, validationData, signingTime, valid, signatureAlgorithm, timeStamp);
  }
}
