package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.asn1.CodingException;
import iaik.asn1.DerInputStream;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.CMSAttribute;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.AtsHashIndex;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CadesAParameters;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class contains all utility functions used by the 
 * implementation of the Cms Advanced Electronic Signatures 
 * AdES interface.
 * @see CAdESSignatureWrapper
 * @see CAdESSignatureVerificationData
 * @see CAdESTStamps
 * @see CAdESTStamp
 * @see CAdESRevocationData
 * @see CAdESCertificateValidationData
 */
public final class CAdESUtil {

  /**
   * This method extracts the value of the ATSHashIndex attribute which is 
   * needed to construct the input digest for the generation or validation 
   * of the archive timestamp.
   * @param inputStream input stream which contains the archival timestamp 
   * including the ATSHashIndex attribute.
   * @return the parsed ATSHashIndex attribute in byte array form.
   * @throws CmsCadesException if the archive timestamp cannot be parsed or 
   * the attribute ATSHashIndex is not found within the archive timestamp 
   * structure.
   */
  private static byte[] readAtsHashIndex(InputStream inputStream) throws CmsCadesException {
    // The input is an encoded attribute. The SEQUENCE is entered, its type OID skipped, and the
    // value SET is parsed as the timestamp's signed data.
    DerInputStream derInputStream = new DerInputStream(inputStream);
    try {
      SignedDataStream signedData;
      try {
        DerInputStream contentInputStream = derInputStream.readSequence();
        contentInputStream.readObjectID();
        DerInputStream signedDataStream = contentInputStream
            .readSet();
        signedData = new SignedDataStream(signedDataStream);
        
        InputStream input = signedData
            .getInputStream();
        // The encapsulated content is read to the end so that parsing of the stream-based
        // SignedDataStream can reach the signer infos that follow it.
        Util.readStream(new DerInputStream(
            input));
      } catch (IOException e) {
        throw new CmsCadesException("Archive timestamp could not be parsed.", e);
      }
      
      try {
        // Only the first signer info is read; a timestamp token carries a single signer.
        CMSAttribute unsignedAttribute = (CMSAttribute) signedData
            .getSignerInfos()[0].getUnsignedAttribute(AtsHashIndex.oid);

        // A missing index is an error, not a skip: the caller needs it to compute the archive
        // imprint.
        if (unsignedAttribute == null) {
          throw new CmsCadesException("Required ATSHashIndex not found in archive timestamp!");
        }

        // The attribute is encoded again and stripped of its SEQUENCE and type OID, so only the
        // bytes inside the value SET are returned.
        byte[] encoded = unsignedAttribute.getEncoded();
        derInputStream = new DerInputStream(new ByteArrayInputStream(encoded));
        
        DerInputStream attributeStream = derInputStream
            .readSequence();
        attributeStream.readObjectID();
        DerInputStream setStream = attributeStream.readSet();
        return Util.readStream(setStream);
        
      } catch (IOException e) {
        throw new CmsCadesException(
            "AtsHashIndex attribute could not be parsed.", e);
      }
      
    } catch (CMSParsingException e) {
      throw new CmsCadesException("Archive timestamp could not be parsed.", e);
    } finally {
      // Close failures are ignored so they cannot replace the returned value or an exception
      // already being thrown.
      try {
        derInputStream.close();
      } catch (IOException e) {
        // do nothing
      }
    }
  }

  /**
   * Gets archive time stamps from a signed data stream and the signer info. The
   * archive time stamps are validated and the
   * {@link TimeStamp#isValid() isValid} method returns <code>true</code> if
   * they are valid. If they are not valid this method returns
   * <code>false</code>.
   * @param signedData
   *            the signed data stream which is used to extract the archive
   *            timestamps.
   * @param signerInfo
   *            the signer info which is used to extract the archive timestamps.
   * @return the found archive timestamps.
   * @throws CodingException
   *             if the archive timestamp cannot be parsed.
   * @throws CmsCadesException
   *             if the archive timestamp cannot be parsed or the attribute
   *             ATSHashIndex is not found within the archive timestamp
   *             structure or several binary objects cannot be accessed.
   */
  public static Set<TimeStamp> getArchiveTimeStamps(
      SignedDataStream signedData, SignerInfo signerInfo)
      throws CodingException, CmsCadesException {
    // HashSet: the order of the attributes in the signer info is not kept.
    Set<TimeStamp> arcTimeStamps = new HashSet<TimeStamp>();
    Attribute[] archiveTimeStampAttributes = signerInfo
        .getUnsignedAttributes(ArchiveTimeStampv3.oid);
    List<ArchiveTimeStampv3> parsedTimeStamps = new ArrayList<ArchiveTimeStampv3>();
    for (int i = 0; i < archiveTimeStampAttributes.length; i++) {
      CMSAttribute attribute = (CMSAttribute) archiveTimeStampAttributes[i];
      // The whole attribute encoding is kept because readAtsHashIndex parses from the attribute
      // SEQUENCE downward.
      byte[] encoded = attribute.getEncoded();
      ArchiveTimeStampv3 ats = (ArchiveTimeStampv3) attribute
          .getAttributeValue();
      try {
        // The imprint is recomputed with the hash algorithm named in the token, so it can be
        // compared with the imprint the timestamp authority signed.
        TimeStampToken timeStampToken = new TimeStampToken(ats.toASN1Object());
        AlgorithmID hashAlgorithm = timeStampToken.getTSTInfo()
            .getMessageImprint().getHashAlgorithm();

        byte[] calculatedTSTImprint = null;
        // A missing or unparsable ATSHashIndex throws CmsCadesException, which is not caught here.
        // One such archive timestamp therefore aborts the whole call.
        byte[] atsHashIndex = readAtsHashIndex(new ByteArrayInputStream(
            encoded));
        // A CMSParsingException or NoSuchAlgorithmException in this block leaves this timestamp
        // out of the result entirely, instead of returning it as invalid.
        calculatedTSTImprint = CadesAParameters
            .calculateArchiveTimestampImprint(signedData, signerInfo,
                hashAlgorithm, atsHashIndex);
        parsedTimeStamps.add(new ArchiveTimeStampv3(ats.toASN1Object(),
            calculatedTSTImprint));
      } catch (CMSParsingException e) {
        // do nothing
      } catch (NoSuchAlgorithmException e) {
        // do nothing
      }
    }

    for (ArchiveTimeStampv3 archiveTimeStamp : parsedTimeStamps) {
      boolean valid = true;
      try {
        // A verification failure does not drop the timestamp. It is still returned, with isValid
        // false.
        archiveTimeStamp.verifyTimeStampToken(null);
      } catch (TspVerificationException e) {
        valid = false;
      } catch (CmsCadesException e) {
        valid = false;
      }

      TimeStampToken timeStampToken = archiveTimeStamp.getTimeStampToken();
      X509Certificate signingCertificate = (X509Certificate) timeStampToken
          .getSigningCertificate();
      // The name stored as the signature algorithm is the token's hash algorithm name.
      String signatureAlgorithm = timeStampToken.getHashAlgorithm().getName();
      Date date = timeStampToken.getTSTInfo().getGenTime();

      // Archive timestamps get validation data built only from the token's own signed data, with
      // no extra certificates, CRLs or OCSP responses.
      CAdESTStamp timeStamp = new CAdESTStamp(signingCertificate,
          new CAdESCertificateValidationData(timeStampToken.getSignedData()),
          date, valid, signatureAlgorithm, archiveTimeStamp);
      arcTimeStamps.add(timeStamp);
    }

    return arcTimeStamps;
  }

  /**
   * Gets signature time stamps from the signer info. The
   * signature time stamps are validated and the
   * {@link TimeStamp#isValid() isValid} method of the returned
   * {@link TimeStamp} objects tells whether they are valid.
   * @param signerInfo
   *            the signer info which is used to extract the signature
   *            timestamps.
   * @param certificates
   *            certificates which are used to build a certificate chain which
   *            is finally used to validate the signature timestamps.
   * @param crls
   *            CRLs which are included in the found time stamps.
   * @param ocspResponses
   *            OCSP response which are included into the found time stamp.
   * @return the found signature timestamps.
   * @throws CodingException
   *             if the signature timestamp cannot be parsed.
   * @throws CmsCadesException
   *             if the signature timestamp cannot be parsed or several binary
   *             objects cannot be accessed.
   */
  public static Set<TimeStamp> getSignatureTimeStamps(SignerInfo signerInfo,
      X509Certificate[] certificates, X509CRL[] crls,
      OCSPResponse[] ocspResponses) throws CmsCadesException, CodingException {
    Set<TimeStamp> sigTimeStamps = new HashSet<TimeStamp>();
    Attribute[] signatureTimeStampAttributes = signerInfo
        .getUnsignedAttributes(SignatureTimeStamp.oid);
    List<SignatureTimeStamp> signatureTimeStamps = new ArrayList<SignatureTimeStamp>();
    for (int i = 0; i < signatureTimeStampAttributes.length; i++) {
      Attribute attribute = signatureTimeStampAttributes[i];
      // One attribute can hold several values, and each becomes its own timestamp. A value that is
      // not a SignatureTimeStampToken fails the cast.
      Iterator<AttributeValue> attributeValues = Arrays.asList(
          attribute.getAttributeValues()).iterator();
      while (attributeValues.hasNext()) {
        // The signer's signature value is passed in because a signature timestamp's imprint covers
        // that value.
        signatureTimeStamps
            .add(new SignatureTimeStamp(
                (SignatureTimeStampToken) attributeValues.next(),
                signerInfo.getSignatureValue()));
      }
    }

    for (SignatureTimeStamp signatureTimeStamp : signatureTimeStamps) {
      boolean valid = true;
      try {
        // Failures only mark the timestamp invalid; it stays in the result.
        signatureTimeStamp.verifyTimeStampToken(null);
      } catch (TspVerificationException e) {
        valid = false;
      } catch (CmsCadesException e) {
        valid = false;
      }

      TimeStampToken timeStampToken = signatureTimeStamp.getTimeStampToken();
      X509Certificate signingCertificate = (X509Certificate) timeStampToken
          .getSigningCertificate();
      String signatureAlgorithm = timeStampToken.getHashAlgorithm().getName();
      Date date = timeStampToken.getTSTInfo().getGenTime();

      // The extra certificates, CRLs and OCSP responses let the timestamp signer's chain be built
      // beyond what the token itself carries.
      CAdESTStamp timeStamp = new CAdESTStamp(signingCertificate,
          new CAdESCertificateValidationData(timeStampToken.getSignedData(),
              certificates, crls, ocspResponses), date, valid,
          signatureAlgorithm, signatureTimeStamp);
      sigTimeStamps.add(timeStamp);
    }
    return sigTimeStamps;
  }

  /**
   * Gets content time stamps from the signer info. The
   * content time stamps are validated and the
   * {@link TimeStamp#isValid() isValid} method of the returned
   * {@link TimeStamp} objects tells whether they are valid.
   * @param signerInfo
   *            the signer info which is used to extract the content
   *            timestamps.
   * @param certificates
   *            certificates which are used to build a certificate chain which
   *            is finally used to validate the content timestamps.
   * @param crls
   *            CRLs which are included in the found time stamps.
   * @param ocspResponses
   *            OCSP response which are included into the found time stamp.
   * @return the found content timestamps.
   * @throws CodingException
   *             if the content timestamp cannot be parsed.
   * @throws CmsCadesException
   *             if the content timestamp cannot be parsed or several binary
   *             objects cannot be accessed.
   */
  public static Set<TimeStamp> getContentTimeStamps(SignerInfo signerInfo,
      X509Certificate[] certificates, X509CRL[] crls,
      OCSPResponse[] ocspResponses) throws CmsCadesException, CodingException {
    Set<TimeStamp> contentTimeStamps = new HashSet<TimeStamp>();
    Attribute[] contentTimeStampAttributes = signerInfo
        .getSignedAttributes(ContentTimeStamp.oid);
    List<ContentTimeStamp> parsedTimeStamps = new ArrayList<ContentTimeStamp>();
    for (int i = 0; i < contentTimeStampAttributes.length; i++) {
      Attribute attribute = contentTimeStampAttributes[i];
      Iterator<AttributeValue> attributeValues = Arrays.asList(
          attribute.getAttributeValues()).iterator();
      while (attributeValues.hasNext()) {
        try {
          // Each content timestamp is bound to the signer info's content digest and digest
          // algorithm. A CMSException here aborts the whole call, unlike a parse failure in the
          // archive case, which only skips that timestamp.
          parsedTimeStamps.add(new ContentTimeStamp(attributeValues
              .next().toASN1Object(), signerInfo.getDigest(), signerInfo
              .getDigestAlgorithm()));
        } catch (CMSException e) {
          throw new CmsCadesException(e);
        }
      }
    }

    for (ContentTimeStamp contentTimeStamp : parsedTimeStamps) {
      boolean valid = true;
      try {
        // Failures only mark the timestamp invalid; it stays in the result.
        contentTimeStamp.verifyTimeStampToken(null);
      } catch (TspVerificationException e) {
        valid = false;
      } catch (CmsCadesException e) {
        valid = false;
      }

      TimeStampToken timeStampToken = contentTimeStamp.getTimeStampToken();
      X509Certificate signingCertificate = (X509Certificate) timeStampToken
          .getSigningCertificate();
      String signatureAlgorithm = timeStampToken.getHashAlgorithm().getName();
      Date date = timeStampToken.getTSTInfo().getGenTime();

      CAdESTStamp timeStamp = new CAdESTStamp(signingCertificate,
          new CAdESCertificateValidationData(timeStampToken.getSignedData(),
              certificates, crls, ocspResponses), date, valid,
          signatureAlgorithm, contentTimeStamp);
      contentTimeStamps.add(timeStamp);
    }
    return contentTimeStamps;
  }
  
  
}
