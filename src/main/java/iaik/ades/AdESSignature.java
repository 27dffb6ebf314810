/*
 * Format-independent view of one signature as used by validation. Accessors expose the signer
 * certificate, its validation data, signing time, algorithm, type, form, profile and time stamps,
 * and each do... method runs one check. The consistency and cryptographic checks report failure
 * through a checked exception that names the failed step, while the time stamp and algorithm
 * checks return false. performFormValidation writes its outcome into the given ValidationData.
 */
package iaik.ades;

import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.validation.ValidationData;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 * Internal wrapper for an AdES signature. 
 */
public interface AdESSignature {
  
  public X509Certificate getSignerCertificate();
  
  public CertificateValidationData getCertificateValidationData();
  
  public Date getSigningTime();
  
  public String getSignatureAlgorithm();
  
  public AdESSignatureType getType();

  public AdESForm getForm();

  public BaseLineProfile getBaseLineProfile();

  public TimeStamps getTimeStamps();
  
  public Set<TimeStamp> getContentTimeStamp();
  
  /**
   * Returned as Object so each format can expose its own signature structure; callers must cast
   * it, and CAdESSignatureWrapper returns a SignerInfo.
   */
  public Object getSignature();
  
  public void doSignatureConsistencyValidation() throws NoSignerCertFoundException,
                                                        NoCertDigestIncludedException, 
                                                        DigestVerificationFailedException, 
                                                        IssuerSerialNotMatchingException, 
                                                        NoIssuerSerialFoundException;

  public void doCryptographicVerification() throws NoSignedObjectFoundException, ObjectIntegrityCheckFailedException,
                                                   SignatureNotVerifiedException;


  public boolean doTimeStampSignatureValidation(TimeStamp timeStamp);

  public boolean doTimeStampHashValidation(TimeStamp timeStamp);
  
  public boolean doTimeStampCoherenceValidation(TimeStamp timeStamp);
  
  /**
   * In CAdESSignatureWrapper, false means the digest algorithm name contains the given constraint
   * text.
   */
  public boolean doHashingAlgorithmConstraintCheck(String hashingAlgorithmConstraint);
  
  public boolean performFormValidation(ValidationData vd);
}
