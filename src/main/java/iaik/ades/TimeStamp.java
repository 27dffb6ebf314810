package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A time-stamp of an AdES signature, together with the data needed to validate it.
 */
public interface TimeStamp {

  public X509Certificate getSignatureCertificate();

  public CertificateValidationData getSignatureCertificateValidationData();

  public Date getSigningTime();

  public boolean isTimeStampValid();

  public String getSignatureAlgorithm();

  public Object getTimeStamp();
}
