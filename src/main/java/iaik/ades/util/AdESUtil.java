package iaik.ades.util;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormatImpl;
import iaik.ades.POEType;
import iaik.ades.RevocationData;
import iaik.ades.TimeStamp;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.TSTValidation;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Auxiliary AdES Utility functions.
 */
public final class AdESUtil {

  /**
   * Prevent that this class gets instantiated.
   */
  private AdESUtil() {
  }

  /**
   * Extracts the archive time-stamps from the signature.
   * 
   * @param validationData
   *          the {@link ValidationData} containg the AdES signature, signer certificate, signer
   *          certificate chain, and (potentially provided) revocation data.
   * @param archiveTimeStamps
   *          list containing the {@link TimeStamp} elements of the archive time-stamps of the
   *          signature to be validated.
   * @param overallReport
   *          the validation report.
   * @return container with POEs extracted from the archive time stamps, or an empty container.
   */
  public static POEContainer extractPOEFromArchive(ValidationData validationData,
      List<TimeStamp> archiveTimeStamps, ValidationReport overallReport) {

    AdESSignature adesSignature = validationData.getAdESSignature();

    // check if there are any archive time-stamps nested in the signature
    if (archiveTimeStamps.isEmpty()) {
      // nothing to validate for this type of signature: return an empty container
      return new POEContainer();
    }

    // create a TSTValidationReport to validate TSTs
    TSTValidationReport tstValidationReport = new TSTValidationReport(
        "Archive Timestamp extraction/validation");

    // add the archive time-stamps as candidates
    tstValidationReport.addCandidateTimeStamps(archiveTimeStamps);

    // validate the set of TSTs
    TSTValidation tstValidation = (TSTValidation) ValidationFactory
        .getValidation(ValidationFactory.InternalValidation.TST);
    tstValidation.enableDeleteSubsequent();

    try {
      // If validation throws, an empty container is returned and the TST report is never added to
      // overallReport, because that happens only at the end.
      tstValidation.validate(validationData, tstValidationReport);
    } catch (ValidationException e) {
      return new POEContainer();
    }

    // we have an actual POE container containing POEs from the archive
    // timestamps.
    POEContainer container = new POEContainer();

    // collect trusted timestamp in this container.
    List<TimeStamp> timeStamps = tstValidationReport.getTrustedTimeStamps();

    // that is the actual signature
    Set<X509Certificate> signatureCertData = adesSignature.getCertificateValidationData()
        .getCertificateData();
    // Read once from the signature and reused for every trusted time-stamp below.
    Set<X509CRL> signatureCrlData = adesSignature.getCertificateValidationData()
        .getRevocationData().getCrlData();
    Set<OCSPResponse> signatureOcspData = adesSignature.getCertificateValidationData()
        .getRevocationData().getOcspData();

    // cycle the trusted archive timestamps and build POE
    for (TimeStamp timeStamp : timeStamps) {
      // Each trusted archive time-stamp adds its own signing time as a POE date. With two trusted
      // stamps, the signature, its certificate and each CRL, OCSP response and certificate get two
      // POEs, one for each stamp's date.
      Date date = timeStamp.getSigningTime();
      String algorithm = timeStamp.getSignatureAlgorithm();
      POEType poeType = POEType.ARCHIVE;
      X509Certificate signatureCertificate = timeStamp.getSignatureCertificate();
      Set<X509Certificate> tstCertData = timeStamp.getSignatureCertificateValidationData()
          .getCertificateData();
      RevocationData tstRevocationData = timeStamp.getSignatureCertificateValidationData()
          .getRevocationData();

      // add a POE for the signature.
      container.addPOE(adesSignature, date);

      // add a POE for the signing certificate.
      container.addPOE(adesSignature.getSignerCertificate(), date);

      // iterate over the certificate data.
      for (X509Certificate cert : signatureCertData) {
        container.addPOE(cert, date);
      }

      // iterate over the CRLs
      for (X509CRL crl : signatureCrlData) {
        container.addPOE(crl, date);
      }

      // iterate over the OCSP responses.
      for (OCSPResponse ocspResponse : signatureOcspData) {
        container.addPOE(ocspResponse, date);
      }

      // finally, add the TST format.
      container.addPOE(new POEFormatImpl(date, algorithm, poeType, signatureCertificate,
          tstCertData, tstRevocationData));
    }

    // finally add the TSTValidationReport to the overall report
    overallReport.addReport(tstValidationReport);

    // If no time-stamp was trusted, this container is empty but the report is still attached.
    return container;
  }
}
