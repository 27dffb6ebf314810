package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESUtil;
import iaik.asn1.CodingException;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Auxiliary functions to deal with PAdES signatures.
 */
public final class PAdESUtil {

  /**
   * Prevent that this class gets instantiated.
   */
  private PAdESUtil() {
  }

  /**
   * Collects all <code>SignatureTimeStamp</code> values in an unsigned signers attribute.
   * 
   * @param si
   *          signer info objects containing signer related information
   * @param signingCertificateChain
   *          signing certificate chain
   * @param crlData
   *          at least the CRLs associated with the issuers of the certificates in the associated
   *          signature certificate chain of <code>si</code>. If null or an empty array is passed
   *          the revocation validation of the signature certificate chain will not be possible!
   * @param ocspData
   *          list of OCSP response data.
   * @return set with <code>SignatureTimeStamp</code> instances.
   * @throws CmsCadesException
   *           in case of an internal error.
   * @throws CodingException
   *           in case of errors during ASN.1 coding.
   */
  public static Set<TimeStamp> getSignatureTimeStamps(SignerInfo si,
      X509Certificate[] signingCertificateChain, X509CRL[] crlData, OCSPResponse[] ocspData)
      throws CmsCadesException, CodingException {
    // Delegates unchanged to CAdESUtil, so the set holds exactly what the CAdES collection returns
    // for the same SignerInfo, chain, CRLs and OCSP responses.
    return CAdESUtil.getSignatureTimeStamps(si, signingCertificateChain, crlData, ocspData);
  } // getSignatureTimeStamps()

  /**
   * Collects all <code>ContentTimeStamp</code> values in a signed signers attribute.
   * 
   * @param si
   *          signer info objects containing signer related information
   * @param signingCertificateChain
   *          signing certificate chain
   * @param crlData
   *          at least the CRLs associated with the issuers of the certificates in the associated
   *          signature certificate chain of <code>si</code>. If null or an empty array is passed
   *          the revocation validation of the signature certificate chain will not be possible!
   * @param ocspData
   *          list of OCSP response data.
   * @return set with <code>ContentTimeStamp</code> instances.
   * @throws CmsCadesException
   *           in case of an internal error.
   * @throws CodingException
   *           in case of errors during ASN.1 coding.
   */
  public static Set<TimeStamp> getContentTimeStamps(SignerInfo si,
      X509Certificate[] signingCertificateChain, X509CRL[] crlData, OCSPResponse[] ocspData)
      throws CmsCadesException, CodingException {
    // Delegates unchanged to CAdESUtil, with the same arguments and the same exceptions as the
    // CAdES collection.
    return CAdESUtil.getContentTimeStamps(si, signingCertificateChain, crlData, ocspData);
  } // getContentTimeStamps()

  /**
   * Collects all <code>DocumentTimeStamp</code> values applied to the document.
   * 
   * @param documentTimeStamps
   *          a list of document time-stamp containers.
   * @return a set of document time-stamps.
   * @throws PdfSignatureException
   *           in case of an internal error.
   */
  public static Set<TimeStamp> getDocumentTimeStamp(List<DocumentTimestamp> documentTimeStamps)
      throws PdfSignatureException {
    // An empty list yields an empty set. A null list throws NullPointerException at the loop.
    Set<TimeStamp> result = new HashSet<TimeStamp>();
    for (DocumentTimestamp documentTimestamp : documentTimeStamps) {
      // The flag starts false and is set true only once the token has been extracted. Later checks
      // can only clear it, so a stamp counts as verified only if verification and the
      // signing-certificate check both pass.
      boolean isVerified = false;

      TimeStampToken timeStampToken;
      try {
        // Failing to extract a token aborts the whole collection instead of adding an unverified
        // entry. IOException is wrapped so that callers see only PdfSignatureException.
        timeStampToken = documentTimestamp.getDocumentTimeStamp();
        isVerified = true;
      } catch (PdfSignatureException pdfSignatureException) {
        throw pdfSignatureException;
      } catch (IOException ioException) {
        throw new PdfSignatureException(ioException);
      }

      // verify time-stamp token
      try {
        // A failed verification or a missing certificate does not abort. The token is still
        // reported, flagged as unverified.
        timeStampToken.verifyTimeStampToken();
      } catch (TspVerificationException tve) {
        isVerified = false;
      } catch (CertificateNotFoundException cnfe) {
        isVerified = false;
      }

      // check whether the certificate embedded in the time-stamp token is indeed the signing
      // certificate used to create the token
      X509Certificate signingCertificate = (X509Certificate) timeStampToken
          .getSigningCertificate();
      try {
        // A mismatch between the embedded certificate and the token's signer only clears the flag.
        // The stamp is still added.
        if (!timeStampToken.isSigningCertificate(signingCertificate)) {
          isVerified = false;
        }
      } catch (CertificateException ex) {
        isVerified = false;
      }

      // id of the hash algorithm which was used to create the message imprint
      String hashAlgorithmName = timeStampToken.getHashAlgorithm().getName();

      // prepare time-stamp data
      Date utcDate = timeStampToken.getTSTInfo().getGenTime();

      // create a distinct time-stamp data
      result.add(
          new PAdESTStamp(signingCertificate, new PAdESCertificateValidationData(timeStampToken
              .getSignedData()), utcDate, isVerified, hashAlgorithmName, documentTimestamp));
    }
    // Holds one entry per input container. A HashSet collapses only entries that are equal to each
    // other.
    return result;
  }

} // PAdESUtil
