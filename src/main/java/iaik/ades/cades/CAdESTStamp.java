/*
 * CAdES holder for a time stamp's signer certificate, validation data, time, validity flag,
 * algorithm and raw token object, all fixed by the constructor and returned unchanged. The
 * validation data is stored as CAdESCertificateValidationData but handed out through the
 * CertificateValidationData interface. Validity is a stored flag that
 * CAdESSignatureWrapper.doTimeStampHashValidation reads as is.
 */
package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

public class CAdESTStamp
implements TimeStamp {
  
  private X509Certificate signatureCertificate;
  private CAdESCertificateValidationData validationData;
  private Date signingTime;
  private boolean valid;
  private String signatureAlgorithm;
  private Object timeStamp;

  public CAdESTStamp(X509Certificate signatureCertificate, 
    CAdESCertificateValidationData validationData, Date signingTime, 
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
