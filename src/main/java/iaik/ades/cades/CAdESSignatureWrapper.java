/*
 * Adapts one signer of a CMS SignedDataStream to AdESSignature. The constructor reads the signer's
 * algorithm, signing-time attribute, certificates, revocation data and time stamps into fields,
 * and every check works from these fields. The consistency check matches the signer certificate
 * against the signing-certificate attributes, and cryptographic verification runs the CMS verify.
 * The time stamp checks examine tokens, and they compare times against signingTime_ and the
 * content time stamps. Form and profile are not determined here, and form validation is delegated
 * to FormValidation.
 */
package iaik.ades.cades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSException;
import iaik.cms.CMSSignatureException;
import iaik.cms.InvalidContentHashException;
import iaik.cms.InvalidSignatureValueException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.validation.ValidationData;
import iaik.formvalidation.FormValidation;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.smime.ess.ESSCertID;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CAdESSignatureWrapper
implements AdESSignature {
  private SignedDataStream signedDataStream_;
  private SignerInfo signerInfo_;
  private X509Certificate signerCertificate_;
  protected CAdESCertificateValidationData validationData_;
  private String signatureAlgorithm_;
  protected Date signingTime_;
  protected CAdESTStamps timeStamps_;
  
  /**
   * Decoding errors and CAdES parsing errors are rethrown as CMSException, so no wrapper is
   * returned without its time stamps.
   */
  public CAdESSignatureWrapper(SignedDataStream sds, SignerInfo si,
                               X509Certificate certificate) throws CMSException {
    this.signingTime_ = null;
    this.signedDataStream_ = sds;
    this.signerInfo_ = si;
    this.signerCertificate_ = certificate;
    this.signatureAlgorithm_ = si.getSignatureAlgorithm().getName();
    this.validationData_ = new CAdESCertificateValidationData(this.signedDataStream_);
    try {
      // Only the first value of the signing-time attribute is read. Without the attribute,
      // signingTime_ stays null, and the first step of doTimeStampCoherenceValidation is then
      // skipped.
      Attribute stAttr = si.getSignedAttribute(ObjectID.signingTime);
      if (stAttr != null) {
        ChoiceOfTime cot = new ChoiceOfTime(stAttr.getValue()[0]);
        this.signingTime_ = cot.getDate();
      }
      this.timeStamps_ = new CAdESTStamps(sds, si);
    } catch (CodingException cEx) {
      throw new CMSException("Error while wrapping the signature");
    } catch (CmsCadesException cCEx) {
      throw new CMSException("Error while wrapping the signature: " + cCEx.getMessage());
    } 
  }
  
  public X509Certificate getSignerCertificate() {
    return this.signerCertificate_;
  }
  
  public CertificateValidationData getCertificateValidationData() {
    return this.validationData_;
  }
  
  public Date getSigningTime() {
    return this.signingTime_;
  }
  
  public String getSignatureAlgorithm() {
    return this.signatureAlgorithm_;
  }
  
  public AdESSignatureType getType() {
    return AdESSignatureType.CAdES;
  }
  
  /**
   * This wrapper does not compute the form or baseline profile, so both getters return null.
   */
  public AdESForm getForm() {
    return null;
  }
  
  public BaseLineProfile getBaseLineProfile() {
    return null;
  }
  
  public TimeStamps getTimeStamps() {
    return this.timeStamps_;
  }
  
  public Set<TimeStamp> getContentTimeStamp() {
    return this.timeStamps_.getContentTimeStamps();
  }
  
  public Object getSignature() {
    return this.signerInfo_;
  }
  
  public void doSignatureConsistencyValidation() throws NoSignerCertFoundException,
      NoCertDigestIncludedException,
      DigestVerificationFailedException,
      IssuerSerialNotMatchingException,
      NoIssuerSerialFoundException {
    // The signer certificate must first match a cert ID by digest and then be identified by that
    // same cert ID. If the hash algorithm is unknown, the method returns without throwing.
    ESSCertID certId = findSignerCertId();
    try {
      if (!certId.identifiesCert(this.signerCertificate_))
        throw new IssuerSerialNotMatchingException("IssuerSerial field does not match with signer Issuer and serial number of the certificate."); 
    } catch (NoSuchAlgorithmException ex) {}
  }
  
  public void doCryptographicVerification() throws NoSignedObjectFoundException,
      ObjectIntegrityCheckFailedException,
      SignatureNotVerifiedException {
    // In mode 2 with no input stream attached, verification stops here with
    // NoSignedObjectFoundException and verify is never called.
    if (this.signedDataStream_.getMode() == 2)
      if (this.signedDataStream_.getInputStream() == null)
        throw new NoSignedObjectFoundException("CAdES mode set to explicit but no signed data provided."); 
    // A content hash mismatch becomes ObjectIntegrityCheckFailedException, and a bad signature
    // value becomes SignatureNotVerifiedException. Any other CMSSignatureException also becomes
    // SignatureNotVerifiedException, carrying its message.
    try {
      this.signedDataStream_.verify(this.signerCertificate_);
    } catch (InvalidContentHashException ex) {
      throw new ObjectIntegrityCheckFailedException("Integrity check of signed data objects failed.");
    } catch (InvalidSignatureValueException ex) {
      throw new SignatureNotVerifiedException("Signature does not verify");
    } catch (CMSSignatureException ex) {
      throw new SignatureNotVerifiedException("Signature could not be verified: " + ex.getMessage());
    } 
  }
  
  /**
   * Picks the token by the raw object's type: content, signature and archive v3 stamps use
   * getTimeStampToken, and document time stamps use getDocumentTimeStamp. Any other type or
   * extraction exception yields false. Otherwise the token is verified against the time stamp's
   * own certificate, and a TspVerificationException yields false.
   */
  public boolean doTimeStampSignatureValidation(TimeStamp timeStamp) {
    Object timeStampObject = timeStamp.getTimeStamp();
    TimeStampToken tst = null;
    try {
      if (timeStampObject instanceof ContentTimeStamp) {
        tst = ((ContentTimeStamp)timeStampObject).getTimeStampToken();
      } else if (timeStampObject instanceof SignatureTimeStamp) {
        tst = ((SignatureTimeStamp)timeStampObject).getTimeStampToken();
      } else if (timeStampObject instanceof ArchiveTimeStampv3) {
        tst = ((ArchiveTimeStampv3)timeStampObject).getTimeStampToken();
      } else if (timeStampObject instanceof DocumentTimestamp) {
        tst = ((DocumentTimestamp)timeStampObject).getDocumentTimeStamp();
      } 
    } catch (CmsCadesException cCE) {
      return false;
    } catch (PdfSignatureException pDFSE) {
      return false;
    } catch (IOException iOE) {
      return false;
    } 
    if (tst == null) {
      return false;
    }
    try {
      tst.verifyTimeStampToken(timeStamp.getSignatureCertificate());
    } catch (TspVerificationException ex) {
      return false;
    } 
    return true;
  }
  
  public boolean doTimeStampHashValidation(TimeStamp timeStamp) {
    return timeStamp.isTimeStampValid();
  }
  
  public boolean doTimeStampCoherenceValidation(TimeStamp timeStamp) {
    long timeDifference;
    // The tolerance is configured in seconds and converted to milliseconds, for example 5 becomes
    // 5000.
    int toleranceMillis = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE) * 1000;
    try {
      // Fails only when the signing time is later than the time stamp by more than the tolerance.
      // With a signing time of 10:00:07, a time stamp of 10:00:00 and a 5 s tolerance, the
      // difference is 7000 > 5000, so the result is false. An earlier signing time gives a
      // negative difference and passes. A NullPointerException skips this step.
      timeDifference = this.signingTime_.getTime() - timeStamp.getSigningTime().getTime();
      if (timeDifference > toleranceMillis)
        return false; 
    } catch (NullPointerException nullPointerException) {}
    try {
      // Applies the same rule to each content time stamp's generation time. Tokens that cannot be
      // read are skipped, and a NullPointerException ends the loop with the result true.
      Iterator<TimeStamp> iter = this.timeStamps_.getContentTimeStamps().iterator();
      while (iter.hasNext()) {
        ContentTimeStamp cts = (ContentTimeStamp)iter.next().getTimeStamp();
        TimeStampToken tst = null;
        try {
          tst = cts.getTimeStampToken();
        } catch (CmsCadesException cCE) {
          continue;
        } 
        timeDifference = (tst.getTSTInfo().getGenTime()).getTime() - timeStamp.getSigningTime().getTime();
        if (timeDifference > toleranceMillis)
          return false; 
      } 
    } catch (NullPointerException nullPointerException) {}
    return true;
  }
  
  /**
   * The constraint is treated as forbidden text. For example, the digest name "MD5" lowercases to
   * "md5", which contains the constraint "md5", so the result is false. Only the algorithm name is
   * lowercased. A missing digest algorithm passes, and an unknown one fails.
   */
  public boolean doHashingAlgorithmConstraintCheck(String hashingAlgorithmConstraint) {
    try {
      if (this.signerInfo_.getDigestAlgorithm() == null)
        return true; 
      if (this.signerInfo_.getDigestAlgorithm().getImplementationName().toLowerCase().contains(hashingAlgorithmConstraint))
        return false; 
      return true;
    } catch (NoSuchAlgorithmException nSAE) {
      return false;
    } 
  }
  
  /**
   * Gathers cert IDs from both signing-certificate attribute versions, skipping a version whose
   * lookup throws NullPointerException or CMSException. It returns the first cert ID whose hash
   * equals the signer certificate's fingerprint, computed with that cert ID's own hash algorithm.
   * Set order is unspecified, and cert IDs with unknown algorithms are skipped. When nothing
   * matches, DigestVerificationFailedException is thrown.
   */
  private ESSCertID findSignerCertId() throws DigestVerificationFailedException,
      NoCertDigestIncludedException,
      NoSignerCertFoundException {
    X509Certificate cert = this.signerCertificate_;
    if (cert == null)
      throw new NoSignerCertFoundException("No signer certificate found"); 
    Set<ESSCertID> certIds = new HashSet<ESSCertID>();
    // collect the cert ids of both signing certificate attribute versions, if present
    try {
      certIds.addAll(Arrays.asList(this.signerInfo_.getSigningCertificateAttribute().getESSCertIDs()));
    } catch (NullPointerException nullPointerException) {
    } catch (CMSException e) {}
    try {
      certIds.addAll(Arrays.asList(this.signerInfo_.getSigningCertificateV2Attribute().getESSCertIDs()));
    } catch (NullPointerException nullPointerException) {
    } catch (CMSException e) {}
    Iterator<ESSCertID> iter = certIds.iterator();
    while (iter.hasNext()) {
      ESSCertID certId = iter.next();
      try {
        byte[] signerCertHash = cert.getFingerprint(certId.getHashAlgorithm().getImplementationName());
        byte[] certIdHash = certId.getCertHash();
        if (Arrays.equals(signerCertHash, certIdHash))
          return certId; 
      } catch (NoSuchAlgorithmException nSAE) {}
    } 
    throw new DigestVerificationFailedException("Certificate digest could not be verified.");
  }
  
  /**
   * Stores FormValidation's result for this stream and signer on vd and always returns true, so
   * form problems must be read from vd.
   */
  public boolean performFormValidation(ValidationData vd) {
    vd.setFormValidation(FormValidation.validate(this.signedDataStream_, this.signerInfo_));
    return true;
  }
}
