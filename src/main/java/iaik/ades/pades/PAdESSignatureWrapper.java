package iaik.ades.pades;

import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.validation.ValidationData;
import iaik.pdf.asn1objects.RevocationInfoArchival;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class PAdESSignatureWrapper
 * 
 */
public class PAdESSignatureWrapper extends CAdESSignatureWrapper {

  /**
   * Concatenates the given arrays by using {@link Arrays#copyOf(Object[], int)}
   * and {@link System#arraycopy(Object, int, Object, int, int)}.
   * @param arr1
   *            The first array.
   * @param arr2
   *            The second array.
   * @param <T>
   *            The array type to be processed.
   * @return The concatenated array.
   */
  private static <T> T[] concatArrays(T[] arr1, T[] arr2) {
    // When arr2 is empty, arr1 itself is returned, so the result may share its array with the
    // input. Example: lengths 2 and 3 give a new array of 5, with arr2 placed at indexes 2 to 4
    // and the runtime type of arr1.
    if (arr2.length == 0) {
      return arr1;
    }
    T[] mergedArray = Arrays.copyOf(arr1, arr1.length + arr2.length);
    System.arraycopy(arr2, 0, mergedArray, arr1.length, arr2.length);
    return mergedArray;
  }

  /**
   * @param ocspResponses
   *            the OCSP responses to be processed.
   * @return the OCSP responses with removed duplicates.
   * @throws NoSuchAlgorithmException
   *             If no SHA256 provider could be found.
   */
  private OCSPResponse[] removeDuplicateResponses(OCSPResponse[] ocspResponses)
      throws NoSuchAlgorithmException {
    // Zero or one response cannot hold duplicates, so the array is returned unchanged.
    if (ocspResponses.length <= 1) {
      return ocspResponses;
    }

    // ByteBuffer is the key because it compares content, while byte[] uses identity. The first
    // response with a given SHA-256 fingerprint is kept. The output order follows the HashMap, not
    // the input.
    Map<ByteBuffer, OCSPResponse> ocspMap = new HashMap<ByteBuffer, OCSPResponse>();
    for (OCSPResponse resp : ocspResponses) {
      ByteBuffer key = ByteBuffer.wrap(resp.getFingerprint("SHA256"));
      if (!ocspMap.containsKey(key)) {
        ocspMap.put(key, resp);
      }
    }
    return ocspMap.values().toArray(new OCSPResponse[ocspMap.size()]);
  }

  /**
   * Extracts the CRLs from an RevocationInfoArchival object
   * @param revocationInformation
   *            RevocationInformation as an RevocationInfoArchival object
   * @return a (possibly empty) CRL list as X509CRL objects
   */
  private X509CRL[] extractCrls(RevocationInfoArchival revocationInformation) {
    // A null archival object or a null CRL list yields an empty array. An element that is not an
    // X509CRL makes the copy throw ArrayStoreException.
    X509CRL[] crls = null;
    if (revocationInformation != null) {
      Object[] crlList = revocationInformation.getCrls();
      if (crlList == null) {
        crlList = new X509CRL[0];
      }
      crls = Arrays
          .copyOf(crlList, crlList.length, X509CRL[].class);
    } else {
      crls = new X509CRL[0];
    }
    return crls;
  }

  /**
   * Extracts the OCSP responses from an RevocationInfoArchival object
   * @param revocationInformation
   *            RevocationInformation as an RevocationInfoArchival object
   * @return a (possibly empty) OCSPresponse list as OCSPRESPONSE objects
   */
  private OCSPResponse[] extractOcspResponses(
      RevocationInfoArchival revocationInformation) {
    // A null archival object or a null response array yields an empty array, never null.
    OCSPResponse[] ocspResponses = null;
    if (revocationInformation != null) {
      ocspResponses = revocationInformation.getOcspResponses();
      if (ocspResponses == null) {
        ocspResponses = new OCSPResponse[0];
      }
    } else {
      ocspResponses = new OCSPResponse[0];
    }
    return ocspResponses;
  }

  /**
   * The instance constructor.
   * @param pdfSignature
   *            The PDFSignature pointing to the signature structures.
   * @param signedData
   *            The SignedData of the signature.
   * @param signerInfo
   *            The SignerInfo of the signature.
   * @param signerCert
   *            The X509Certificate of the signature.
   * @param approvalSignatures
   *            The list of document timestamps within this document.
   * @throws CMSException
   *             if the wrapped object is parsed and the wrapping fails.
   * @throws CmsCadesException
   *             if the Signature Timestamp cannot be extracted.
   * @throws PdfSignatureException
   *             if the LTV timestamp cannot be extracted.
   */
  public PAdESSignatureWrapper(ApprovalSignature pdfSignature,
      SignedDataStream signedData, SignerInfo signerInfo,
      X509Certificate signerCert, List approvalSignatures) throws CMSException,
      CmsCadesException, PdfSignatureException {
    super(signedData, signerInfo, signerCert);

    try {
      // A missing signing time surfaces as a NullPointerException from this call chain and leaves
      // signingTime_ null.
      signingTime_ = pdfSignature.getSigningTime().getTime();
    } catch (NullPointerException e) {
      signingTime_ = null;
    }

    // set the validation certificate data for the signature itself.
    RevocationInfoArchival revocationInformation = pdfSignature
        .getRevocationInformation();
    X509CRL[] signatureCrls = extractCrls(revocationInformation);
    OCSPResponse[] signatureOcspResponses = extractOcspResponses(revocationInformation);

    // These arrays collect material from all document timestamps, in list order.
    X509Certificate[] validationCertificates = new X509Certificate[0];

    X509CRL[] validationCrls = new X509CRL[0];
    OCSPResponse[] validationOcspResponses = new OCSPResponse[0];

    // Every entry must be a DocumentTimestamp; any other type fails the cast. For each timestamp
    // the global data is added first, then each per-entry set.
    for (Object object : approvalSignatures) {
      DocumentTimestamp documentTimestamp = (DocumentTimestamp) object;
      try {
        PadesLTVParameters ltvParams = documentTimestamp.getLTVParams();
        CertificateValidationData globalValidationData = ltvParams
            .getGlobalValidationData();

        validationCertificates = concatArrays(validationCertificates,
            globalValidationData.getCertificates());
        validationCrls = concatArrays(validationCrls,
            globalValidationData.getCrls());
        validationOcspResponses = concatArrays(validationOcspResponses,
            globalValidationData.getOcspResponses());
        // Raw cast: every value of the map is assumed to be a CertificateValidationData.
        Iterator<CertificateValidationData> validationDatas = ((Collection<CertificateValidationData>) (Collection) ltvParams
            .getValidationData().values()).iterator();
        while (validationDatas.hasNext()) {
          CertificateValidationData certificateValidationData = (CertificateValidationData) validationDatas
              .next();
          validationCertificates = concatArrays(validationCertificates,
              certificateValidationData.getCertificates());
          validationCrls = concatArrays(validationCrls,
              certificateValidationData.getCrls());
          validationOcspResponses = concatArrays(validationOcspResponses,
              certificateValidationData.getOcspResponses());
        }
      } catch (IOException e) {
        // The IOException is not kept as the cause.
        throw new CMSException("Error while wrapping the signature");
      }
    }

    try {
      // The signature's own CRLs and OCSP responses come before those from document timestamps.
      // Only the OCSP responses are de-duplicated; certificates and CRLs may repeat.
      validationData_ = new PAdESCertificateValidationData(signedData,
          validationCertificates, concatArrays(signatureCrls, validationCrls),
          removeDuplicateResponses(concatArrays(signatureOcspResponses,
              validationOcspResponses)));
    } catch (NoSuchAlgorithmException e) {
      throw new CMSException("Error while wrapping the signature");
    }

    try {
      // The timestamps get only the material from document timestamps, without the signature's own
      // revocation data and without de-duplication.
      timeStamps_ = new PAdESTStamps(signedData, signerInfo,
          approvalSignatures, validationCertificates, validationCrls,
          validationOcspResponses);
    } catch (CodingException e) {
      // The cause and its message are not kept.
      throw new CMSException("Error while wrapping the signature");
    } catch (CmsCadesException e) {
      throw new CMSException("Error while wrapping the signature");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * iaik.ades.cades.CAdESSignatureWrapper#performFormValidation(iaik.esi.sva
   * .validation.ValidationData)
   */
  @Override
  public boolean performFormValidation(ValidationData validationData) {
    // Always false for PAdES signatures.
    return false;
  }

}
