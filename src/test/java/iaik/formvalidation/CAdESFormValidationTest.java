/*
 * Builds CMS signatures of the test signer with BouncyCastle, reads them back with the IAIK
 * SignedDataStream and checks the CAdES form results. formBES validates the whole SignedData and
 * expects one result per signer; formB validates the first SignerInfo against baseline B. Tests
 * steer the signed attributes by passing extra attributes that replace BouncyCastle's defaults of
 * the same type. Property results are looked up by name and compared by result code, and an empty
 * form means no form was reached. The last test runs a full basic validation whose AdESReport
 * wraps the form result, and checks status, sub-status and form together.
 */
package iaik.formvalidation;

import static org.junit.Assert.*;

import iaik.ades.AdESFormResult;
import iaik.ades.AdESPropertyResult;
import iaik.ades.AdESReport;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.cms.SignedDataStream;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.testsupport.TestPKI;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.asn1.ess.*;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** CAdES form validation (extended BES, baseline B) and the AdES report. */
public class CAdESFormValidationTest {

  /**
   * Used both as the digest name handed to BouncyCastle and as the hash algorithm inside a v2
   * certificate ID.
   */
  private static final ASN1ObjectIdentifier SHA1 = org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1;
  private static TestPKI pki;
  /** signing-certificate-v2 with SHA-256: a good signature. */
  private static Attribute v2;

  @BeforeClass
  public static void setUp() throws Exception {
    pki = TestPKI.shared();
    pki.configure();
    // Computed once for the class from the shared PKI's signer certificate.
    v2 = certAttr(true, NISTObjectIdentifiers.id_sha256);
  }

  /** The signer's attached CMS signature: BC's default signed attributes, extra replacing or adding. */
  private static byte[] sign(boolean signerCertIncluded, final Attribute... extra) throws Exception {
    return sign(signerCertIncluded, null, extra);
  }

  /** As above, with an OCSP response (DER) among the SignedData's revocation data unless null. */
  private static byte[] sign(boolean signerCertIncluded, byte[] ocsp, final Attribute... extra) throws Exception {
    // BouncyCastle's default generator supplies the standard signed attributes; the anonymous
    // generator below post-processes its table on every call.
    final DefaultSignedAttributeTableGenerator defaults = new DefaultSignedAttributeTableGenerator();
    CMSAttributeTableGenerator attributes = new CMSAttributeTableGenerator() {
      public AttributeTable getAttributes(@SuppressWarnings("rawtypes") Map parameters) {
        AttributeTable table = defaults.getAttributes(parameters);
        for (Attribute a : extra) {
          // Removing by type before adding makes an extra attribute replace a default of the same
          // type rather than sit beside it. Only the first value of each extra attribute is kept,
          // and when two extras share a type the later one wins.
          table = table.remove(a.getAttrType()).add(a.getAttrType(), a.getAttrValues().getObjectAt(0));
        }
        return table;
      }
    };
    CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
    gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(attributes).build(new JcaContentSignerBuilder("SHA256withRSA")
        .build(pki.signer.keys.getPrivate()), pki.signer.cert));
    // When the signer's certificate is left out, the CA certificate takes its place, so the
    // certificates field is not empty but can't identify the signer.
    gen.addCertificates(new JcaCertStore(Arrays.asList(signerCertIncluded ? pki.signer.cert : pki.ca.cert)));
    if (ocsp != null) {
      gen.addOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response, ASN1Primitive.fromByteArray(ocsp));
    }
    // Passing true encapsulates the content, so the signature is attached.
    return gen.generate(new CMSProcessableByteArray("form validation".getBytes()), true).getEncoded();
  }

  /** signing-certificate (v1) or -v2 of the signer's certificate with that hash. */
  private static Attribute certAttr(boolean v2, ASN1ObjectIdentifier hash) throws Exception {
    // The hash covers the whole DER certificate, computed with the named algorithm from
    // BouncyCastle, and the issuer/serial pair names the signer's certificate. The v1 ID has no
    // algorithm field.
    java.security.cert.X509Certificate c = pki.signer.cert;
    byte[] h = MessageDigest.getInstance(hash.getId(), TestPKI.BC).digest(c.getEncoded());
    IssuerSerial is = new IssuerSerial(new JcaX509CertificateHolder(c).getIssuer(), c.getSerialNumber());
    return v2 ? attr(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
        new SigningCertificateV2(new ESSCertIDv2(new AlgorithmIdentifier(hash), h, is)))
        : attr(PKCSObjectIdentifiers.id_aa_signingCertificate, new SigningCertificate(new ESSCertID(h, is)));
  }

  private static Attribute attr(ASN1ObjectIdentifier type, ASN1Encodable value) {
    return new Attribute(type, new DERSet(value));
  }

  private static AdESFormResult formB(byte[] cms) throws Exception {
    // Baseline B checks one SignerInfo, here always the first.
    SignedDataStream sds = new SignedDataStream(new ByteArrayInputStream(cms));
    return FormValidation.validate(sds, sds.getSignerInfos()[0]);
  }

  private static AdESFormResult formBES(byte[] cms) throws Exception {
    List<AdESFormResult> results = FormValidation.validate(new SignedDataStream(new ByteArrayInputStream(cms)));
    assertEquals(1, results.size()); // one per signer
    return results.get(0);
  }

  private static String code(AdESFormResult form, String property) {
    List<AdESPropertyResult> found = form.getPropertyResultByName(property);
    // Exactly one result per property is expected; none or several fail the test with the property
    // name as the message.
    assertEquals(property, 1, found.size());
    return found.get(0).getResultCode();
  }

  @Test
  public void goodSignatureReachesBAndBES() throws Exception {
    byte[] cms = sign(true, v2);
    // The same bytes reach both forms: BES from the whole SignedData, B from the first SignerInfo.
    AdESFormResult bes = formBES(cms), b = formB(cms);
    assertEquals("BES", bes.getForm());
    assertTrue(bes.isValid());
    assertEquals("B", b.getForm());
    assertTrue(b.isValid() && b.isComplete());
    assertEquals("VALID", code(b, "signing-certificate-v2"));
  }

  @Test
  public void signingCertificateHashRules() throws Exception {
    // Version 1 with SHA-1 is accepted. SHA-1 inside version 2 makes that property INVALID and B
    // is not reached, which leaves an empty form.
    AdESFormResult v1Sha1 = formB(sign(true, certAttr(false, SHA1)));
    assertEquals("VALID", code(v1Sha1, "signing-certificate"));
    assertEquals("B", v1Sha1.getForm());
    AdESFormResult v2Sha1 = formB(sign(true, certAttr(true, SHA1)));
    assertEquals("INVALID", code(v2Sha1, "signing-certificate-v2"));
    assertEquals("", v2Sha1.getForm());
    // the hash of another certificate: the signer's certificate is not protected
    assertEquals("INVALID", code(formB(sign(true, attr(PKCSObjectIdentifiers.id_aa_signingCertificate,
        new SigningCertificate(new ESSCertID(new byte[20]))))), "signing-certificate"));
    // The v1 ID holds a 20-byte hash and the v2 ID a 32-byte one, the digest lengths of SHA-1 and
    // of the v2 default SHA-256. Neither is computed from the signer's certificate, and neither
    // has an issuer/serial.
    assertEquals("INVALID", code(formB(sign(true, attr(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
        new SigningCertificateV2(new ESSCertIDv2(new byte[32]))))), "signing-certificate-v2"));
  }

  @Test
  public void bothOrNeitherSigningCertificateIsIncomplete() throws Exception {
    byte[] both = sign(true, v2, certAttr(false, SHA1));
    // Both versions present, and the defaults alone with neither, give the same INCOMPLETE outcome
    // and the same message about v2.
    for (byte[] cms : new byte[][] { both, sign(true) }) {
      AdESFormResult bes = formBES(cms);
      assertEquals("INCOMPLETE", bes.getResultCode());
      assertFalse(bes.isComplete());
      assertEquals("", bes.getForm());
      assertTrue(bes.toString().contains("signing-certificate-v2 shall be present --> INCOMPLETE"));
    }
  }

  @Test
  public void generalizedTimeSigningTimeEncodingRule() throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    // CMS requires UTCTime for signing times within UTCTime's range. GeneralizedTime for the
    // earlier date is therefore INVALID, while the later date lies beyond that range, where
    // GeneralizedTime is the required encoding.
    Attribute in2030 = attr(CMSAttributes.signingTime, new DERGeneralizedTime(f.parse("2030-06-01")));
    assertEquals("INVALID", code(formB(sign(true, v2, in2030)), "signing-time"));
    AdESFormResult b2050 = formB(sign(true, v2,
        attr(CMSAttributes.signingTime, new DERGeneralizedTime(f.parse("2050-06-01")))));
    assertEquals("VALID", code(b2050, "signing-time"));
    assertEquals("B", b2050.getForm());
  }

  /** An OCSP response among the revocation data: SignedData version 5 is the right one. */
  @Test
  public void ocspResponseInSignedData() throws Exception {
    // A null revocation date makes the CA's OCSP response report the signer as good.
    AdESFormResult b = formB(sign(true, pki.ocsp(pki.ca, pki.signer, null), v2));
    assertEquals("VALID", code(b, "SignedData.certificates"));
    assertEquals("B", b.getForm());
  }

  @Test
  public void wrongContentTypeIsInvalid() throws Exception {
    // Replaces the default content-type, which names the encapsulated data, with the signedData
    // identifier.
    byte[] cms = sign(true, v2, attr(CMSAttributes.contentType, CMSObjectIdentifiers.signedData));
    assertEquals("INVALID", code(formBES(cms), "content-type"));
    assertEquals("INVALID", code(formB(cms), "content-type"));
    assertEquals("", formB(cms).getForm());
  }

  @Test
  public void signerCertificateMissingFromCertificatesIsIncomplete() throws Exception {
    // Only the CA certificate is in SignedData.certificates.
    byte[] cms = sign(false, v2);
    AdESFormResult bes = formBES(cms), b = formB(cms);
    assertEquals("INCOMPLETE", bes.getResultCode());
    assertTrue(bes.toString().contains("Could not find signer's certificate --> INCOMPLETE"));
    assertEquals("INCOMPLETE", code(b, "SignedData.certificates"));
    // B stops after the certificates entry.
    assertTrue(b.getPropertyResultByName("message-digest").isEmpty());
    assertEquals("", b.getForm());
  }

  @Test
  public void resultLookupsAndText() throws Exception {
    AdESFormResult b = formB(sign(true, v2));
    // Lookup by form name ignores case here: "b" finds the B result itself, while no T sub-result
    // exists.
    assertSame(b, b.getFormSubResultByName("b"));
    assertNull(b.getFormSubResultByName("T"));
    // Only v2 was signed, so the v1 property has no result. An unknown name also yields an empty
    // list, not null.
    assertTrue(b.getPropertyResultByName("signing-certificate").isEmpty());
    assertTrue(b.getPropertyResultByName("no property").isEmpty());
    String text = b.toString();
    // The text starts with the form name and a colon. Each property follows, indented by one tab,
    // and its checks, marked "o ", are indented by two.
    assertTrue(text, text.startsWith("B: \n\t"));
    assertTrue(text, text.contains("\tmessage-digest VALID\n\t\to message-digest contains the correct digest --> VALID"));
  }

  /** An AdESReport on the form result performFormValidation left in data, used as the validation's report. */
  private static AdESReport report(Validation validation, byte[] cms) throws Exception {
    // No detached content is passed, since the signatures here are attached.
    CAdESSignatureWrapper wrapper = TestPKI.wrapCAdES(cms, null);
    ValidationData data = new ValidationData(wrapper);
    // Must run before the AdESReport is built, because the report takes the form result from data;
    // finish is called only after validation has filled the report.
    wrapper.performFormValidation(data);
    AdESReport report = new AdESReport("AdES", data.getFormValidation());
    ValidationFactory.getValidation(validation).validate(data, report);
    report.finish();
    return report;
  }

  @Test
  public void adesReportOfBasicValidation() throws Exception {
    // A good signature passes in total and reports form B.
    AdESReport good = report(Validation.BASIC, sign(true, v2));
    assertEquals("B", good.getForm());
    assertTrue(good.toString().startsWith("Form Result:\nB: "));
    assertEquals(Status.TOTAL_PASSED, good.getStatus());
    assertTrue(good.isValid());
    // SHA-1 in signing-certificate-v2 fails the form, which turns the whole basic validation
    // INVALID with FORMAT_FAILURE.
    AdESReport badForm = report(Validation.BASIC, sign(true, certAttr(true, SHA1)));
    assertEquals("", badForm.getForm());
    assertEquals(Status.INVALID, badForm.getStatus());
    assertEquals(SubStatus.FORMAT_FAILURE, badForm.getSubStatus());
    assertFalse(badForm.isValid());
  }
}
