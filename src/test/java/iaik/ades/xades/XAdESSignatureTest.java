/*
 * Checks reading and validation of XAdES signatures that XAdESTestKit makes with the shared
 * TestPKI, in enveloped, enveloping and detached form. Signatures are either wrapped from their
 * bytes by XAdESSignatureWrapper, optionally with a caller's URIDereferencer, or first
 * unmarshalled with XSecProvider and then wrapped together with their DOM context. validate fixes
 * the validation time at NOW + 1 hour. restore reloads the default configuration and the PKI's
 * settings after every test, so the policy values and library configurations some tests set do not
 * carry over.
 */
package iaik.ades.xades;

import static iaik.testsupport.TestPKI.DAY;
import static iaik.testsupport.TestPKI.HOUR;
import static iaik.testsupport.TestPKI.YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import iaik.ades.AdESSignature;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.formvalidation.FormValidation;
import iaik.formvalidation.forms.AdESFormIdentifier;
import iaik.testsupport.TestPKI;
import iaik.testsupport.TestPKI.Entity;
import iaik.testsupport.XAdESTestKit;
import iaik.testsupport.XAdESTestKit.Kind;
import iaik.testsupport.XAdESTestKit.Options;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** XAdES: signatures made with the test PKI, read and validated as a caller does. */
public class XAdESSignatureTest {

  /**
   * Whole seconds, so that times built from NOW compare equal to the times read back from the XML.
   */
  private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
  /**
   * T, two days before NOW, is the time-stamp time and lies before the expiry of expired at NOW -
   * 1 day.
   */
  private static final Date T = new Date(NOW - 2 * DAY);
  /**
   * A URI that only DEREFERENCER resolves.
   */
  private static final String URN = "urn:xades-test:data";
  /** A caller's dereferencer: the data for URN, everything else as the JDK resolves it. */
  private static final URIDereferencer DEREFERENCER = new URIDereferencer() {
    public Data dereference(URIReference ref, XMLCryptoContext context) throws URIReferenceException {
      // For the URN it returns XAdESTestKit.DATA as an octet stream. Any other URI goes to the
      // dereferencer of a DOM XMLSignatureFactory from the provider registered as XMLDSig.
      return URN.equals(ref.getURI()) ? new OctetStreamData(new ByteArrayInputStream(XAdESTestKit.DATA))
          : XMLSignatureFactory.getInstance("DOM", Security.getProvider("XMLDSig")).getURIDereferencer()
              .dereference(ref, context);
    }
  };
  private static TestPKI pki;
  /** A signer whose certificate expired yesterday. */
  private static Entity expired;

  @BeforeClass
  public static void setUp() throws Exception {
    pki = TestPKI.shared();
    pki.configure();
    // Valid from a year before NOW until a day before NOW, so it has expired at the validation
    // time of NOW + 1 hour.
    expired = pki.issue("Test Signer Expired", pki.ca, 2, new Date(NOW - YEAR), new Date(NOW - DAY), false);
  }

  @After
  public void restore() {
    ConfigurationAdapter.instance().reloadDefaultConfiguration();
    pki.configure();
  }

  private static Date at(long offset) {
    return new Date(T.getTime() + offset);
  }

  /** A signature made at T - 1 minute, with a signature time-stamp at stampedAt (or none). */
  private static Options options(Date stampedAt) {
    Options o = new Options();
    o.signingTime = at(-60000);
    o.signatureTimeStamp = stampedAt;
    return o;
  }

  private static byte[] sign(Kind kind, Options o) throws Exception {
    return XAdESTestKit.sign(pki, pki.signer, kind, o);
  }

  /**
   * The dereferencer may be null; readsAndPassesEveryKind shows that the wrapper then reports null
   * from getURIDereferencer.
   */
  private static XAdESSignatureWrapper wrap(byte[] xml, URIDereferencer dereferencer) throws Exception {
    return new XAdESSignatureWrapper(new ByteArrayInputStream(xml), dereferencer);
  }

  private static ValidationReport validate(Validation type, AdESSignature signature) throws Exception {
    ValidationObject validation = ValidationFactory.getValidation(type);
    // The validation time is fixed at NOW + 1 hour, so T and the expiry at NOW - 1 day both lie at
    // known distances before it.
    validation.setTimeStrategy(new SpecificTimeStrategy(new Date(NOW + HOUR)));
    ValidationReport report = new ValidationReport("Validation");
    validation.validate(new ValidationData(signature), report);
    return report;
  }

  private static ValidationReport validate(Validation type, byte[] xml) throws Exception {
    return validate(type, wrap(xml, null));
  }

  private static void assertResult(Status status, SubStatus subStatus, ValidationReport report) {
    assertEquals(report.toString(), subStatus, report.getSubStatus());
    assertEquals(report.toString(), status, report.getStatus());
  }

  private static void assertPassed(ValidationReport report) {
    assertResult(Status.TOTAL_PASSED, SubStatus.SUCCESS, report);
  }

  /** The XML with one character of the SignatureValue changed. */
  private static byte[] changedSignatureValue(byte[] xml) {
    // i lands five characters past the '>' that closes the SignatureValue start tag. The character
    // there becomes 'B' if it was 'A' and 'A' otherwise, so it always changes and stays a base64
    // character.
    String s = new String(xml, StandardCharsets.UTF_8);
    int i = s.indexOf('>', s.indexOf("<ds:SignatureValue")) + 5;
    return (s.substring(0, i) + (s.charAt(i) == 'A' ? 'B' : 'A') + s.substring(i + 1)).getBytes(StandardCharsets.UTF_8);
  }

  /** The wrapper reads what the signature holds; enveloped, enveloping and detached signatures pass. */
  @Test
  public void readsAndPassesEveryKind() throws Exception {
    // Here the signed data sits at URN, and only DEREFERENCER resolves it, both for signing and
    // for reading.
    Options detachedByCaller = new Options();
    detachedByCaller.uri = URN;
    detachedByCaller.dereferencer = DEREFERENCER;
    // The third entry is the dereferencer given to wrap; the wrapper must report exactly that,
    // which is null in the first three cases.
    Object[][] cases = { { Kind.ENVELOPED, new Options(), null }, { Kind.ENVELOPING, new Options(), null },
      { Kind.DETACHED, new Options(), null }, { Kind.DETACHED, detachedByCaller, DEREFERENCER } };
    for (Object[] c : cases) {
      Options o = (Options) c[1];
      XAdESSignatureWrapper wrapper = wrap(sign((Kind) c[0], o), (URIDereferencer) c[2]);
      assertEquals(pki.signer.iaik(), wrapper.getSignerCertificate());
      assertEquals(o.signingTime, wrapper.getSigningTime());
      assertEquals("SHA256WITHRSA", wrapper.getSignatureAlgorithm());
      assertEquals(c[2], wrapper.getURIDereferencer());
      ValidationReport report = validate(Validation.BASIC, wrapper);
      assertPassed(report);
      // In each case the signer's certificate is identified through its digest.
      assertEquals("Certificate digest successfully verified.",
          report.getSpecificResult("Identification of the signers certificate").getMessage());
    }
  }

  /** The signature algorithm is the SignatureMethod's, not the one that signed the signer's certificate. */
  @Test
  public void signatureAlgorithmOfTheSignatureMethod() throws Exception {
    Options o = new Options();
    // The algorithm comes from this SignatureMethod URI, so rsa-sha512 yields SHA512WITHRSA.
    o.signatureMethod = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
    assertEquals("SHA512WITHRSA", wrap(sign(Kind.ENVELOPED, o), null).getSignatureAlgorithm());
  }

  /** A SigningCertificateV2 without the optional IssuerSerialV2 (and none in KeyInfo): no issuer serial found. */
  @Test(expected = NoIssuerSerialFoundException.class)
  public void signingCertificateV2WithoutIssuerSerial() throws Exception {
    String xml = new String(sign(Kind.ENVELOPED, new Options()), StandardCharsets.UTF_8);
    // The plain replace renames both the start and end tags of SigningCertificate, and the regex
    // removes the IssuerSerial element. The consistency check then finds no issuer serial and
    // throws NoIssuerSerialFoundException.
    xml = xml.replace("xades:SigningCertificate>", "xades:SigningCertificateV2>").replaceAll(
        "<xades:IssuerSerial>.*</xades:IssuerSerial>", "");
    wrap(xml.getBytes(StandardCharsets.UTF_8), null).doSignatureConsistencyValidation();
  }

  @Test
  public void streamErrorPaths() throws Exception {
    // Neither input unmarshals: the first is not XML, and the second is XML without a signature.
    // Each must throw SignatureUnmarshallingException.
    for (String xml : new String[] { "no xml", "<doc><data/></doc>" }) {
      try {
        wrap(xml.getBytes(StandardCharsets.UTF_8), null);
        fail(xml);
      } catch (SignatureUnmarshallingException expected) {
      }
    }
    byte[] signed = sign(Kind.ENVELOPING, new Options());
    // The first argument points the schema at a file that does not exist in pki.dir, so wrapping
    // even a valid signature throws FileNotFoundException. restore brings back the default
    // configuration.
    ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(new File(pki.dir, "none.xsd").getAbsolutePath(),
        pki.certStore.getPath(), pki.trustStore.getPath(), null, null, null, pki.dir.getPath()));
    try {
      wrap(signed, null);
      fail("no schema file");
    } catch (FileNotFoundException expected) {
    }
  }

  private static Document parse(byte[] xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getElementsByTagNameNS to find the Signature element in
    // the DS namespace.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
  }

  private static DOMValidateContext context(Document doc) {
    // The context is rooted at the first Signature element in the XAdESTestKit.DS namespace, with
    // KeySelectorImpl choosing the key.
    return new DOMValidateContext(new KeySelectorImpl(), doc.getElementsByTagNameNS(XAdESTestKit.DS, "Signature").item(0));
  }

  private static XAdESSignature unmarshal(DOMValidateContext context) throws Exception {
    return (XAdESSignature) XMLSignatureFactory.getInstance("DOM", new XSecProvider()).unmarshalXMLSignature(context);
  }

  /** The constructor from an unmarshalled signature; checkManifests finds a broken Manifest reference. */
  @Test
  public void unmarshalledSignatureWithManifest() throws Exception {
    Options o = new Options();
    o.manifest = true;
    byte[] xml = sign(Kind.ENVELOPING, o);
    Document doc = parse(xml);
    DOMValidateContext context = context(doc);
    // The last constructor argument is true, so manifests are checked, and the unchanged signature
    // passes.
    assertPassed(validate(Validation.BASIC, new XAdESSignatureWrapper(unmarshal(context), context, doc, true)));

    // Parsed again so that the change does not touch the document already validated above.
    doc = parse(xml); // a changed Manifest DigestValue (SignedInfo does not cover it)
    doc.getElementsByTagNameNS(XAdESTestKit.DS, "Manifest").item(0).getLastChild().getLastChild()
        .setTextContent("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
    context = context(doc);
    XAdESSignature signature = unmarshal(context);
    // With manifest checking on, the changed DigestValue gives SIG_CRYPTO_FAILURE.
    assertResult(Status.TOTAL_FAILED, SubStatus.SIG_CRYPTO_FAILURE,
        validate(Validation.BASIC, new XAdESSignatureWrapper(signature, context, doc, true)));
    // The same unmarshalled signature passes with manifest checking off, since only the Manifest
    // changed.
    assertPassed(validate(Validation.BASIC, new XAdESSignatureWrapper(signature, context, doc, false)));
  }

  /** The form validation runs core validation (which selects the key) on a good and a broken signature, and says which is valid. */
  @Test
  public void formValidationRunsCoreValidation() throws Exception {
    byte[] xml = sign(Kind.ENVELOPING, new Options());
    // Runs on the unchanged signature and on one with a changed SignatureValue.
    for (byte[] signed : new byte[][] { xml, changedSignatureValue(xml) }) {
      DOMValidateContext context = context(parse(signed));
      XAdESSignature signature = unmarshal(context);
      // No key has been selected before core validation runs.
      assertNull(signature.getKeySelectorResult());
      // Only the unchanged bytes, the same array reference as xml, are valid under the
      // EXTENDED_BES form; a key selector result exists afterwards in both cases.
      assertEquals(signed == xml, FormValidation.validate(signature, context, AdESFormIdentifier.EXTENDED_BES).isValid());
      assertNotNull(signature.getKeySelectorResult());
    }
  }

  @Test
  public void wrongCertificateDigest() throws Exception {
    Options o = new Options();
    o.wrongCertDigest = true;
    // With wrongCertDigest set, the signing certificate cannot be identified, giving INDETERMINATE
    // with NO_SIGNING_CERTIFICATE_FOUND.
    assertResult(Status.INDETERMINATE, SubStatus.NO_SIGNING_CERTIFICATE_FOUND, validate(Validation.BASIC, sign(Kind.ENVELOPED, o)));
  }

  @Test
  public void changedSignedObject() throws Exception {
    // Changing the signed text from "test data" to "test date" breaks the reference digest, giving
    // HASH_FAILURE rather than a signature value failure.
    byte[] xml = new String(sign(Kind.ENVELOPED, new Options()), "UTF-8").replace("test data", "test date").getBytes("UTF-8");
    assertResult(Status.TOTAL_FAILED, SubStatus.HASH_FAILURE, validate(Validation.BASIC, xml));
  }

  @Test
  public void changedSignatureValue() throws Exception {
    byte[] xml = changedSignatureValue(sign(Kind.ENVELOPED, new Options()));
    assertResult(Status.TOTAL_FAILED, SubStatus.SIG_CRYPTO_FAILURE, validate(Validation.BASIC, xml));
  }

  @Test
  public void signedDataNotFound() throws Exception {
    Options o = new Options();
    o.uri = "xades-gone.txt";
    byte[] xml = sign(Kind.DETACHED, o);
    // Deleting the file named by the detached reference under pki.dir after signing leaves nothing
    // to dereference.
    new File(pki.dir, o.uri).delete();
    assertResult(Status.INDETERMINATE, SubStatus.SIGNED_DATA_NOT_FOUND, validate(Validation.BASIC, xml));
  }

  @Test
  public void hashConstraintOnReferenceDigest() throws Exception {
    // The hash constraint restricts SHA-256 from 2021-06-01 on. With no time-stamp, validation at
    // NOW + 1 hour fails without proof of existence, and the constraint sub-result carries the
    // restriction date, parsed here in the default time zone.
    TestPKI.policy("hashconstraint", "{sha256,2021-06-01}");
    ValidationReport report = validate(Validation.BASIC, sign(Kind.ENVELOPING, new Options()));
    assertResult(Status.INDETERMINATE, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, report);
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2021-06-01"),
        report.getSpecificResult("Cryptographic constraints").getAttachment());
  }

  @Test
  public void trustedSignatureTimeStamp() throws Exception {
    ValidationReport report = validate(Validation.ADEST, sign(Kind.ENVELOPED, options(T)));
    assertPassed(report);
    // The attachment holds the best signature time, which is the time-stamp's T rather than the
    // signing time T - 1 minute.
    assertEquals(T, report.getAttachment());
  }

  /** A signature time-stamp over other data, or without the TSA certificate, is no valid time-stamp. */
  @Test
  public void signatureTimeStampOverOtherData() throws Exception {
    Options o = options(T);
    // wrongImprint makes the token cover other data, which gives HASH_FAILURE on TimeStamp 1.
    o.wrongImprint = true;
    ValidationReport report = validate(Validation.ADEST, sign(Kind.ENVELOPED, o));
    assertEquals(report.toString(), SubStatus.NO_VALID_TIMESTAMPS_FOUND, report.getSubStatus());
    assertEquals(SubStatus.HASH_FAILURE, report.getSpecificResult("TimeStamp 1").getSubStatus());

    o = options(T);
    // With the TSA certificate left out, the time-stamp is again not valid.
    o.tsaCertificateLeftOut = true;
    report = validate(Validation.ADEST, sign(Kind.ENVELOPED, o));
    assertEquals(report.toString(), SubStatus.NO_VALID_TIMESTAMPS_FOUND, report.getSubStatus());
  }

  /** A CRL in RevocationValues revokes the signer a day after the time-stamp, or a day before it. */
  @Test
  public void revocationAfterTimeStamp() throws Exception {
    Options o = options(T);
    // The same options are reused with only the CRL changed: a revocation at T + 1 day passes, and
    // one at T - 1 day gives REVOKED_NO_POE.
    o.crl = pki.crl(pki.ca, pki.signer, at(DAY));
    assertPassed(validate(Validation.ADEST, sign(Kind.ENVELOPED, o)));
    o.crl = pki.crl(pki.ca, pki.signer, at(-DAY));
    assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(Validation.ADEST, sign(Kind.ENVELOPED, o)));
  }

  /** tstcoherencetolerance one hour: a signing time 2 hours after the time-stamp fails. */
  @Test
  public void signingTimeAfterTimeStamp() throws Exception {
    TestPKI.policy("tstcoherencetolerance", "3600");
    Options o = options(T);
    // The signing time is two hours after the time-stamp at T, beyond the 3600 tolerance.
    o.signingTime = at(2 * HOUR);
    assertResult(Status.TOTAL_FAILED, SubStatus.TIMESTAMP_ORDER_FAILURE, validate(Validation.ADEST, sign(Kind.ENVELOPED, o)));
  }

  /** An expired signer certificate: an ArchiveTimeStamp from before the expiry gives the proof of existence. */
  @Test
  public void archiveTimeStampGivesProofOfExistence() throws Exception {
    Options o = options(T);
    // Signed by the expired signer at T - 1 day with no signature time-stamp, so the first
    // validation has no proof of existence before the expiry at NOW - 1 day.
    o.signingTime = at(-DAY);
    o.signatureTimeStamp = null;
    assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE,
        validate(Validation.LONG_TERM, XAdESTestKit.sign(pki, expired, Kind.ENVELOPING, o)));
    // An archive time-stamp at T precedes the expiry, so LONG_TERM validation passes.
    o.archiveTimeStamp = T;
    assertPassed(validate(Validation.LONG_TERM, XAdESTestKit.sign(pki, expired, Kind.ENVELOPING, o)));
  }
}
