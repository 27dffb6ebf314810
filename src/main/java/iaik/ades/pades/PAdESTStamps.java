package iaik.ades.pades;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormatImpl;
import iaik.ades.POEType;
import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESTStamps;
import iaik.asn1.CodingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.TSTValidation;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents the time stamps of a signature within a PDF-document.
 * This includes the time stamps of the signer info and the document time
 * stamps. The POEs are extracted from the trusted document time stamps.
 */
public class PAdESTStamps extends CAdESTStamps implements PAdESTimeStamps {


  /**
   * The collection of timestamps within the given document.
   */
  private Set<TimeStamp> documentTimeStamps_;

  /**
   * Instantiates a new ADESTStamp Collection for the wrapped signer info.
   * @param signedData
   *            the signed data stream which is used to extract the time stamp
   *            data.
   * @param signerInfo
   *            the signer info which is used to extract the time stamp data.
   * @param approvalSignatures
   *            The list of document timestamps within this document.
   * @param validationCertificates
   *            certificates for building validation data.
   * @param validationCrls
   *            crls for building validation data.
   * @param validationOcspResponses
   *            ocsp responses for building validation data.
   * @throws CodingException
   *             if the signature timestamp cannot be parsed.
   * @throws CmsCadesException
   *             if the signature timestamp cannot be parsed or several binary
   *             objects cannot be accessed.
   * @throws PdfSignatureException
   *             if the PDF signature cannot be parsed.
   */
  public PAdESTStamps(SignedDataStream signedData, SignerInfo signerInfo,
      List approvalSignatures, X509Certificate[] validationCertificates,
      X509CRL[] validationCrls, OCSPResponse[] validationOcspResponses)
      throws CodingException, CmsCadesException, PdfSignatureException {
    // The implicit no-argument super constructor leaves archiveTimeStamps_ null, and
    // getArchiveTimeStamps is overridden to return an empty set. Unlike CAdESTStamps, signature
    // and content timestamps receive the material gathered from document timestamps.
    signatureTimeStamps_ = PAdESUtil.getSignatureTimeStamps(signerInfo,
        validationCertificates, validationCrls, validationOcspResponses);
    contentTimeStamps_ = PAdESUtil.getContentTimeStamps(signerInfo,
        validationCertificates, validationCrls, validationOcspResponses);
    // Document timestamps come from the approval signature list, not from the signer info.
    documentTimeStamps_ = PAdESUtil.getDocumentTimeStamp(approvalSignatures);
  }

  /**
   * @see iaik.ades.cades.CAdESTimeStamps#getSignatureTimeStamps()
   */
  public Set<TimeStamp> getSignatureTimeStamps() {
    return signatureTimeStamps_;
  }

  /**
   * @see iaik.ades.cades.CAdESTimeStamps#getSigAndRefsTimeStamps()
   */
  public Set<TimeStamp> getSigAndRefsTimeStamps() {
    return new HashSet<TimeStamp>();
  }

  /**
   * @see iaik.ades.cades.CAdESTimeStamps#getRefsOnlyTimeStamps()
   */
  public Set<TimeStamp> getRefsOnlyTimeStamps() {
    return new HashSet<TimeStamp>();
  }

  /*
   * (non-Javadoc)
   * @see iaik.ades.cades.CAdESTimeStamps#getContentTimeStamps()
   */
  public Set<TimeStamp> getContentTimeStamps() {
    return contentTimeStamps_;
  }
  
  /**
   * @return the set of documents timestamps.
   */
  @Override
  public Set<TimeStamp> getDocumentTimeStamps() {
    return documentTimeStamps_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * iaik.ades.cades.CAdESTStamps#getArchiveTimeStamps()
   */
  @Override
  public Set<TimeStamp> getArchiveTimeStamps() {
    // Always a new empty set. The archive field is never filled for PAdES, so it is not returned.
    return new HashSet<TimeStamp>();
  }
  
  /**
   * @param validationData
   *            The validation data to be checked.
   * @param report
   *            the timestamp report.
   * @return the POEContainer. In case the validation of the document
   *         timestamps fails, an empty POEContainer is returned.
   */
  public POEContainer extractPOES(ValidationData validationData,
      ValidationReport report) {
    // The signature receives a POE at the time of each trusted document timestamp.
    AdESSignature signature = validationData.getAdESSignature();
    
    POEContainer poes = new POEContainer();
    
    // check whether document timestamps are available
    List<TimeStamp> candidateTimeStamps = new ArrayList<TimeStamp>(
        documentTimeStamps_);
    // With no document timestamps, an empty container is returned and no validation is run.
    if (candidateTimeStamps.isEmpty()) {
      return poes;
    }
    
    // build a report to get all document time stamps together
    TSTValidationReport tstReport = new TSTValidationReport(
        "Archive Timestamp extraction/validation");
    tstReport.addCandidateTimeStamps(candidateTimeStamps);

    // build the TSTValidation
    TSTValidation tstValidation = (TSTValidation) ValidationFactory
        .getValidation(ValidationFactory.InternalValidation.TST);
    tstValidation.enableDeleteSubsequent();
    try {
      // validate the archive time stamps against the validation data
      tstValidation.validate(validationData, tstReport);
    } catch (ValidationException e1) {
      // A validation failure yields an empty container. No POEs have been added yet at this point.
      return new POEContainer();
    }

    // found valid time stamps
    Collection<? extends TimeStamp> trustedTimeStamps = tstReport
        .getTrustedTimeStamps();

    // loop over trusted time stamps to get poes
    for (TimeStamp trustedTimeStamp : trustedTimeStamps) {
      // The object wrapped by each trusted timestamp is assumed to be a DocumentTimestamp;
      // anything else fails the cast.
      DocumentTimestamp documentTimestamp = (DocumentTimestamp) trustedTimeStamp
          .getTimeStamp();
      // This document timestamp's signing time is the POE time for everything it covers.
      Date signingTime = documentTimestamp.getSigningTime().getTime();
      String signatureAlgorithm = trustedTimeStamp.getSignatureAlgorithm();
      POEType poeType = POEType.DOC;

      // The signature's POE is added before the LTV parameters are read, so it stays even if
      // reading them fails below.
      poes.addPOE(signature, signingTime);
      // A PdfSignatureException or IOException silently ends this timestamp's material. POEs added
      // before the failure stay in the container.
      try {
        PadesLTVParameters ltvParams = documentTimestamp.getLTVParams();

        // add validation material
        CertificateValidationData globalValidationData = ltvParams
            .getGlobalValidationData();

        // Global material is added first, then each per-entry set, all at the same signing time.
        X509Certificate[] prevCertificates = globalValidationData
            .getCertificates();
        
        for (X509Certificate prevCert : prevCertificates) {
          poes.addPOE(prevCert, signingTime);
        }

        X509CRL[] prevCrls = globalValidationData.getCrls();
        for (X509CRL prevCrl : prevCrls) {
          poes.addPOE(prevCrl, signingTime);
        }

        OCSPResponse[] prevResponses = globalValidationData
            .getOcspResponses();
        for (OCSPResponse prevResponse : prevResponses) {
          poes.addPOE(prevResponse, signingTime);
        }

        Iterator<CertificateValidationData> validationDatas = ((Collection<CertificateValidationData>) (Collection) ltvParams
            .getValidationData().values()).iterator();
        while (validationDatas.hasNext()) {
          CertificateValidationData certificateValidationData = (CertificateValidationData) validationDatas
              .next();

          prevCertificates = certificateValidationData.getCertificates();
          for (X509Certificate prevCert : prevCertificates) {
            poes.addPOE(prevCert, signingTime);
          }

          prevCrls = certificateValidationData.getCrls();
          for (X509CRL prevCrl : prevCrls) {
            poes.addPOE(prevCrl, signingTime);
          }

          prevResponses = certificateValidationData.getOcspResponses();
          for (OCSPResponse prevResponse : prevResponses) {
            poes.addPOE(prevResponse, signingTime);
          }
        }

        // The timestamp's own POE record is added last, so it is missing whenever an exception
        // occurs earlier in this block.
        poes.addPOE(new POEFormatImpl(signingTime, signatureAlgorithm,
            poeType, trustedTimeStamp.getSignatureCertificate(),
            trustedTimeStamp.getSignatureCertificateValidationData()
                .getCertificateData(),
            trustedTimeStamp.getSignatureCertificateValidationData()
                .getRevocationData()));
      } catch (PdfSignatureException e) {
        // do nothing
      } catch (IOException e) {
        // do nothing
      }
    }

    return poes;
  }

}
