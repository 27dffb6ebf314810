/*
 * Generic holder for a time stamp's signer certificate, certificate validation data, time,
 * validity flag, algorithm and raw token. All values are set by the constructor and returned
 * unchanged, and subclasses can reuse it as a concrete TimeStamp.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Default implementation of the TimeStamp. Can be use as an abstract class 
 * for implementing a concreate TimeStamp.
 */
public class TimeStampImpl 
implements TimeStamp { 
  
  private X509Certificate signatureCertificate;
  private CertificateValidationData validationData;
  private Date signingTime;
  /**
   * Computed by whoever builds this object; CAdESSignatureWrapper.doTimeStampHashValidation only
   * reads this flag and does not recheck the hash.
   */
  private boolean valid;
  private String signatureAlgorithm;
  /**
   * Raw token object; CAdESSignatureWrapper.doTimeStampSignatureValidation can read a
   * TimeStampToken from it only for its four known types.
   */
  private Object timeStamp;
  
  public TimeStampImpl(X509Certificate signatureCertificate, 
    CertificateValidationData validationData, Date signingTime, 
    boolean valid, String signatureAlgorithm, Object timeStamp) {
    this.signatureCertificate = signatureCertificate;
    this.validationData = validationData;
    this.signingTime = signingTime;
    this.valid = valid;
    this.signatureAlgorithm = signatureAlgorithm;
    this.timeStamp = timeStamp;
  }
  
  public X509Certificate getSignatureCertificate() {
    return signatureCertificate;
  }

  public CertificateValidationData getSignatureCertificateValidationData() {
    return validationData;
  }

  public Date getSigningTime() {
    return signingTime;
  }

  public boolean isTimeStampValid() {
    return valid;
  }

  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public Object getTimeStamp() {
    return timeStamp;
  }
}
