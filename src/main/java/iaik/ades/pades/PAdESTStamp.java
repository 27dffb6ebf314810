package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.ades.cades.CAdESTStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * The Class PAdESTStamp.
 * 
 */
public class PAdESTStamp extends CAdESTStamp implements TimeStamp {

  /**
   * Instantiates a new cAdES timestamp.
   * @param signer
   *            the signer of the timestamp.
   * @param signersCertificateValidationData
   *            the certificate validation data for the signer.
   * @param date
   *            the date of the timestamp.
   * @param valid
   *            <code>true</code> if the timestamp is valid and
   *            <code>false</code> if it is invalid.
   * @param signatureAlgorithm
   *            the signature algorithm.
   * @param timeStamp
   *            the original timestamp object.
   */
  public PAdESTStamp(X509Certificate signer,
      CAdESCertificateValidationData signersCertificateValidationData,
      Date date, boolean valid, String signatureAlgorithm,
      Object timeStamp) {
    // All arguments are passed unchanged to CAdESTStamp. timeStamp is typed Object, so any
    // underlying timestamp object can be wrapped.
    super(signer, signersCertificateValidationData, date, valid,
        signatureAlgorithm, timeStamp);
  }
  
}
