/*
 * Makes signed PDFs for the tests: a blank one-page document, CAdES signatures and document
 * time-stamps added by incremental update, and a DSS dictionary appended afterwards. Both signing
 * paths go through incremental, which sets up the signature dictionary. PDFBox then hands the
 * signed byte ranges to a Content callback, which returns the Contents value. Time-stamp tokens
 * come from the time-stamping authority of the TestPKI given to the constructor.
 */
package iaik.testsupport;

import static org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.*;

import iaik.testsupport.TestPKI.Entity;

import java.io.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.*;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.*;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.asn1.ess.*;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.*;

/** Signed PDFs made with PDFBox and BouncyCastle by the entities of a TestPKI. */
public class PdfTestKit {

    /**
     * Turns the bytes PDFBox reads from the signed byte ranges into the DER placed in the
     * signature's Contents.
     */
    interface Content {
        byte[] of(byte[] signedBytes) throws Exception;
    }

    private final TestPKI pki;

    public PdfTestKit(TestPKI pki) {
        this.pki = pki;
    }

    public static byte[] onePage() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** A CAdES signature: signing-certificate-v2, adbe-revocationInfoArchival {CRL, OCSP} and signature time-stamp if given. */
    public byte[] sign(byte[] pdf, Entity signer, Calendar m, byte[][] ria, Date sigTst) throws IOException {
        return incremental(pdf, m, data -> {
            ASN1EncodableVector v = new ASN1EncodableVector();
            // The certificate ID holds only the SHA-256 hash of the signer's certificate, with no
            // issuer/serial.
            v.add(new Attribute(id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
                    new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(signer.cert.getEncoded()))))));
            // ria[0] goes under tag 0 and ria[1] under tag 1, each wrapped in a sequence,
            // following the CRL-then-OCSP order of the method comment. A non-null ria needs both
            // entries.
            if (ria != null) {
                v.add(new Attribute(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"), new DERSet(new DERSequence(
                        new DERTaggedObject(true, 0, new DERSequence(ASN1Primitive.fromByteArray(ria[0]))),
                        new DERTaggedObject(true, 1, new DERSequence(ASN1Primitive.fromByteArray(ria[1])))))));
            }
            // Combines the given attributes with BouncyCastle's defaults. Signing-time is then
            // removed from each generated table, so the time appears only as the dictionary's
            // signing date.
            CMSAttributeTableGenerator table = new DefaultSignedAttributeTableGenerator(new AttributeTable(v));
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(p -> table.getAttributes(p).remove(CMSAttributes.signingTime))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.keys.getPrivate()), signer.cert));
            gen.addCertificates(new JcaCertStore(Arrays.asList(signer.cert)));
            // Passing false leaves the content out, so the signature is detached from the signed
            // bytes.
            byte[] cms = gen.generate(new CMSProcessableByteArray(data), false).getEncoded();
            // The signature time-stamp covers the SHA-256 digest of the signature value, so it is
            // added as an unsigned attribute only after the CMS is finished.
            return sigTst == null ? cms : TestPKI.addUnsignedAttributes(cms, new Attribute(id_aa_signatureTimeStampToken,
                    new DERSet(ASN1Primitive.fromByteArray(pki.timeStamp(pki.tsa, TestPKI.signatureValue(cms), sigTst)))));
        });
    }

    /** An ETSI.RFC3161 document time-stamp. */
    public byte[] addDocTimeStamp(byte[] pdf, Date genTime) throws IOException {
        // A null signing date selects the document time-stamp branch, and the token covers the
        // SHA-256 digest of the signed bytes.
        return incremental(pdf, null, data -> pki.timeStamp(pki.tsa, data, genTime));
    }

    private static byte[] incremental(byte[] pdf, Calendar m, Content content) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf); SignatureOptions options = new SignatureOptions()) {
            PDSignature sig = new PDSignature();
            // m also selects the kind of signature: null makes a DocTimeStamp with the
            // ETSI.RFC3161 subfilter, otherwise a CAdES detached signature dated m.
            if (m == null) {
                sig.setType(COSName.DOC_TIME_STAMP);
            } else {
                sig.setSignDate(m);
            }
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(COSName.getPDFName(m == null ? "ETSI.RFC3161" : "ETSI.CAdES.detached"));
            // Reserves room in Contents; the DER the callback returns has to fit into it.
            options.setPreferredSignatureSize(20000);
            doc.addSignature(sig, in -> {
                try {
                    // PDFBox's signing callback declares only IOException, so any other exception
                    // is wrapped in one.
                    return content.of(IOUtils.toByteArray(in));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }, options);
            return save(doc);
        }
    }

    private static byte[] save(PDDocument doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The incremental save appends the new signature or DSS after the existing bytes, which
        // leaves the byte ranges of earlier signatures unchanged.
        doc.saveIncremental(out);
        return out.toByteArray();
    }

    /** A DSS with these certificates, CRLs, OCSP responses (DER), also as each signature's VRI entry. */
    public static byte[] addDss(byte[] pdf, byte[][]... values) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            COSDictionary dss = new COSDictionary(), vri = new COSDictionary(), entry = new COSDictionary();
            String[] keys = { "Cert", "CRL", "OCSP" };
            // values[0], [1] and [2] become Certs, CRLs and OCSPs, and fewer than three arrays
            // throw. The same array object is also set as the VRI entry's Cert, CRL or OCSP.
            for (int i = 0; i < 3; i++) {
                COSArray array = new COSArray();
                for (byte[] item : values[i]) {
                    COSStream s = doc.getDocument().createCOSStream();
                    try (OutputStream os = s.createOutputStream()) {
                        os.write(item);
                    }
                    array.add(s);
                }
                dss.setItem(keys[i] + "s", array);
                entry.setItem(keys[i], array);
            }
            // Every signature dictionary gets the same VRI entry.
            for (PDSignature sig : doc.getSignatureDictionaries()) {
                // The key is the SHA-1 of the signature's Contents in upper-case hex, padded to 40
                // digits. BigInteger(1, …) keeps the value non-negative, and %040X restores
                // leading zeros: a digest starting 0x00 0x0A gives a key starting "000A", not "A".
                BigInteger sha1 = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(sig.getContents(pdf)));
                vri.setItem(COSName.getPDFName(String.format("%040X", sha1)), entry);
            }
            dss.setItem("VRI", vri);
            COSDictionary catalog = doc.getDocumentCatalog().getCOSObject();
            catalog.setItem(COSName.getPDFName("DSS"), dss);
            // Marks the catalog as changed, so saveIncremental writes it out with the new DSS
            // entry.
            catalog.setNeedToBeUpdated(true);
            return save(doc);
        }
    }
}
