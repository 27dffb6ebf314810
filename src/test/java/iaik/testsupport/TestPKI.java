package iaik.testsupport;

import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * A small PKI for the tests, made at run time with BouncyCastle: a root CA, an intermediate CA, a
 * signer and a time-stamping authority, each CA with a CRL file that its certificates' CRL
 * distribution points name, and CAdES signatures and time-stamp tokens made with them.
 */
public class TestPKI {

    public static final long HOUR = 3600L * 1000, DAY = 24 * HOUR, YEAR = 365 * DAY;
    public static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    private static final List<KeyPair> KEYS = new ArrayList<KeyPair>();

    /** A certificate with its key pair. */
    public static class Entity {
        public final KeyPair keys;
        public final X509Certificate cert;
        final String crlName;

        Entity(KeyPair keys, X509Certificate cert, String crlName) {
            this.keys = keys;
            this.cert = cert;
            this.crlName = crlName;
        }

        public iaik.x509.X509Certificate iaik() {
            return TestPKI.iaik(cert);
        }
    }

    public final File dir, trustStore, certStore;
    public final Entity root, ca, signer, tsa;

    static {
        if (Security.getProvider("IAIK") == null) {
            Security.addProvider(new IAIK());
        }
    }

    /** Makes the PKI in dir: trust store dir/trust (root), certificate store dir/certs (CA). */
    public TestPKI(File dir) throws Exception {
        this.dir = dir;
        trustStore = new File(dir, "trust");
        certStore = new File(dir, "certs");
        trustStore.mkdirs();
        certStore.mkdirs();
        Date now = new Date();
        root = issue("Test Root", null, 0, new Date(now.getTime() - 10 * YEAR), new Date(now.getTime() + 10 * YEAR), true);
        ca = issue("Test CA", root, 1, new Date(now.getTime() - 5 * YEAR), new Date(now.getTime() + 5 * YEAR), true);
        signer = issue("Test Signer", ca, 2, new Date(now.getTime() - YEAR), new Date(now.getTime() + YEAR), false);
        tsa = issue("Test TSA", root, 3, new Date(now.getTime() - YEAR), new Date(now.getTime() + 2 * YEAR), false);
        write(new File(trustStore, "root.der"), root.cert.getEncoded());
        write(new File(certStore, "ca.der"), ca.cert.getEncoded());
        writeCrl(root);
        writeCrl(ca);
    }

    /** The same PKI is used by every test of the run. */
    private static TestPKI shared;

    public static synchronized TestPKI shared() throws Exception {
        if (shared == null) {
            File dir = new File("target/test-pki");
            dir.mkdirs();
            shared = new TestPKI(dir);
        }
        return shared;
    }

    /** Sets the library configuration to this PKI (time-stamp trust = signature trust store). */
    public void configure() {
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(
                new File("src/main/resources/iaik/xades.xsd").getAbsolutePath(), certStore.getPath(),
                trustStore.getPath(), null, null, null, dir.getPath()));
    }

    /** A library configuration file's bytes: this PKI's trust and certificate store, then the extra lines. */
    public byte[] libraryProperties(String extra) throws IOException {
        return ("trustanchorloc=" + trustStore.getAbsolutePath().replace('\\', '/') + "\ncertroot="
                + certStore.getAbsolutePath().replace('\\', '/') + "\n" + extra).getBytes("UTF-8");
    }

    /** Sets one key of the validation policy, the others kept. */
    public static void policy(String key, String value) {
        Map<String, String> map = new HashMap<String, String>(ValidationFactory.getConfigurationMap());
        map.put(key, value);
        ValidationFactory.setConfigurationMap(map);
    }

    private static synchronized KeyPair keys(int index) throws Exception {
        while (KEYS.size() <= index) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KEYS.add(kpg.generateKeyPair());
        }
        return KEYS.get(index);
    }

    /**
     * Issues a certificate with key pair number keyIndex (key pairs are made once per run). A
     * certificate issued by a CA names the CA's CRL file in its CRL distribution point; a CA's own
     * CRL file is dir/&lt;CN&gt;.crl.
     */
    public Entity issue(String cn, Entity issuer, int keyIndex, Date notBefore, Date notAfter, boolean isCA)
            throws Exception {
        KeyPair kp = keys(keyIndex);
        X500Name subject = new X500Name("O=Test,CN=" + cn);
        X500Name issuerName = issuer == null ? subject : new JcaX509CertificateHolder(issuer.cert).getSubject();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName,
                BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, notAfter, subject, kp.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCA));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(isCA ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        if (cn.contains("TSA")) {
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        }
        if (issuer != null) {
            GeneralName uri = new GeneralName(GeneralName.uniformResourceIdentifier,
                    new File(dir, issuer.crlName).toURI().toString());
            b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(new GeneralNames(uri)), null, null) }));
        }
        ContentSigner cs = signer(issuer == null ? kp : issuer.keys);
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(b.build(cs));
        return new Entity(kp, cert, cn.replace(' ', '_') + ".crl");
    }

    private static ContentSigner signer(KeyPair kp) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(kp.getPrivate());
    }

    public static iaik.x509.X509Certificate iaik(X509Certificate cert) {
        try {
            return new iaik.x509.X509Certificate(cert.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A CRL of the issuer, valid from an hour ago for three years (so that validations at a later
     * time find it fresh); revoked holds pairs of certificate and revocation date.
     */
    public byte[] crl(Entity issuer, Object... revoked) throws Exception {
        Date now = new Date();
        return crl(issuer, new Date(now.getTime() - HOUR), new Date(now.getTime() + 3 * YEAR), revoked);
    }

    /** A CRL of the issuer with the given this and next update (null: none). */
    public byte[] crl(Entity issuer, Date thisUpdate, Date nextUpdate, Object... revoked) throws Exception {
        X509v2CRLBuilder b = new X509v2CRLBuilder(new JcaX509CertificateHolder(issuer.cert).getSubject(), thisUpdate);
        if (nextUpdate != null) {
            b.setNextUpdate(nextUpdate);
        }
        for (int i = 0; i < revoked.length; i += 2) {
            b.addCRLEntry(((Entity) revoked[i]).cert.getSerialNumber(), (Date) revoked[i + 1], CRLReason.keyCompromise);
        }
        X509CRLHolder crl = b.build(signer(issuer.keys));
        return crl.getEncoded();
    }

    /** Writes the issuer's CRL file (the one its certificates' distribution points name). */
    public void writeCrl(Entity issuer, Object... revoked) throws Exception {
        write(new File(dir, issuer.crlName), crl(issuer, revoked));
    }

    /** An OCSP response of the issuer for the certificate: good, or revoked at revokedAt. */
    public byte[] ocsp(Entity issuer, Entity cert, Date revokedAt) throws Exception {
        DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
        X509CertificateHolder issuerHolder = new JcaX509CertificateHolder(issuer.cert);
        CertificateID id = new CertificateID(dcp.get(CertificateID.HASH_SHA1), issuerHolder, cert.cert.getSerialNumber());
        BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(issuerHolder.getSubject()));
        Date now = new Date();
        b.addResponse(id, revokedAt == null ? CertificateStatus.GOOD : new RevokedStatus(revokedAt, CRLReason.keyCompromise),
                new Date(now.getTime() - HOUR), new Date(now.getTime() + 3 * YEAR), null);
        BasicOCSPResp basic = b.build(signer(issuer.keys), new X509CertificateHolder[] { issuerHolder }, now);
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
    }

    /** A time-stamp token (DER ContentInfo) of the TSA over the SHA-256 digest of data. */
    public byte[] timeStamp(Entity tsa, byte[] data, Date genTime) throws Exception {
        return timeStampDigest(tsa, TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(data), genTime)
                .getEncoded();
    }

    /** What a CAdES signature made by {@link #signCAdES} holds. */
    public static class CAdESOptions {
        /** null: no signing-time attribute. */
        public Date signingTime = new Date();
        /** The signing-certificate-v2 attribute holds the digest of another certificate. */
        public boolean wrongCertDigest = false;
        /** "SHA256withRSA" or e.g. "SHA1withRSA". */
        public String signatureAlgorithm = "SHA256withRSA";
        /** CRLs (DER) put into SignedData.crls. */
        public List<byte[]> crls = new ArrayList<byte[]>();
        /** Certificates put into SignedData.certificates besides the signer's. */
        public List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        /** Further signed attributes, e.g. a content time-stamp. */
        public List<Attribute> signedAttributes = new ArrayList<Attribute>();
    }

    /** A CAdES signature (DER ContentInfo) of the signer over content, attached or detached. */
    public byte[] signCAdES(Entity signer, byte[] content, boolean detached, final CAdESOptions options)
            throws Exception {
        X509Certificate other = options.wrongCertDigest ? ca.cert : signer.cert;
        ESSCertIDv2 certId = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(other.getEncoded()),
                new IssuerSerial(new JcaX509CertificateHolder(signer.cert).getIssuer(), signer.cert.getSerialNumber()));
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(new ESSCertIDv2[] { certId }))));
        if (options.signingTime != null) {
            attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new org.bouncycastle.asn1.cms.Time(options.signingTime))));
        }
        for (Attribute attribute : options.signedAttributes) {
            attributes.add(attribute);
        }
        final DefaultSignedAttributeTableGenerator defaults = new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes));
        CMSAttributeTableGenerator signedAttributes = new CMSAttributeTableGenerator() {
            public AttributeTable getAttributes(@SuppressWarnings("rawtypes") java.util.Map parameters) {
                AttributeTable table = defaults.getAttributes(parameters);
                return options.signingTime == null ? table.remove(CMSAttributes.signingTime) : table;
            }
        };
        DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(dcp).setSignedAttributeGenerator(signedAttributes)
                .build(new JcaContentSignerBuilder(options.signatureAlgorithm).setProvider(BC).build(signer.keys.getPrivate()),
                        signer.cert));
        List<X509Certificate> certs = new ArrayList<X509Certificate>(options.certificates);
        certs.add(signer.cert);
        gen.addCertificates(new JcaCertStore(certs));
        for (byte[] crl : options.crls) {
            gen.addCRL(new X509CRLHolder(crl));
        }
        return gen.generate(new CMSProcessableByteArray(content), !detached).getEncoded();
    }

    /** Adds unsigned attributes to the (only) signer of a CAdES signature. */
    public static byte[] addUnsignedAttributes(byte[] cms, Attribute... attributes) throws Exception {
        CMSSignedData signedData = new CMSSignedData(cms);
        SignerInformation si = signedData.getSignerInfos().getSigners().iterator().next();
        AttributeTable table = si.getUnsignedAttributes() == null ? new AttributeTable(new ASN1EncodableVector())
                : si.getUnsignedAttributes();
        for (Attribute attribute : attributes) {
            table = table.add(attribute.getAttrType(), attribute.getAttrValues().getObjectAt(0));
        }
        si = SignerInformation.replaceUnsignedAttributes(si, table);
        return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(si)).getEncoded();
    }

    /** The signature value of the (only) signer of a CAdES signature. */
    public static byte[] signatureValue(byte[] cms) throws Exception {
        return new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next().getSignature();
    }

    /**
     * Reads a CAdES signature as a caller does: SignedDataStream (with the detached content, if
     * given), its first SignerInfo and the signer's certificate from SignedData.certificates.
     */
    public static CAdESSignatureWrapper wrapCAdES(byte[] cms, byte[] detachedContent) throws Exception {
        SignedDataStream sds = new SignedDataStream(new ByteArrayInputStream(cms));
        if (detachedContent != null) {
            sds.setInputStream(new ByteArrayInputStream(detachedContent));
        }
        SignerInfo si = sds.getSignerInfos()[0];
        return new CAdESSignatureWrapper(sds, si, sds.getCertificate(si.getSignerIdentifier()));
    }

    public static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** A time-stamp token of the TSA over a digest that was computed with hashAlg. */
    public org.bouncycastle.tsp.TimeStampToken timeStampDigest(Entity tsa, org.bouncycastle.asn1.ASN1ObjectIdentifier hashAlg,
            byte[] digest, Date genTime) throws Exception {
        DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(dcp)
                .build(signer(tsa.keys), tsa.cert), dcp.get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)),
                new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.1"));
        gen.addCertificates(new JcaCertStore(Arrays.asList(tsa.cert)));
        TimeStampRequestGenerator request = new TimeStampRequestGenerator();
        request.setCertReq(true);
        return gen.generate(request.generate(hashAlg, digest), BigInteger.valueOf(SERIAL.incrementAndGet()), genTime);
    }

    /** An attribute of the given type whose value is a DER object (e.g. a time-stamp token). */
    public static Attribute attribute(String oid, byte[] der) throws Exception {
        return new Attribute(new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid),
                new DERSet(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(der)));
    }

    /**
     * Adds an archive-time-stamp-v3 attribute (ETSI EN 319 122-1) of the TSA to the (only) signer of an
     * attached CAdES signature: a token over the imprint CadesAParameters computes with hashAlg, whose
     * SignerInfo carries the ats-hash-index-v3 (hashes of certificates, CRLs, unsigned attributes) it covers.
     */
    public byte[] addArchiveTimeStamp(byte[] cms, org.bouncycastle.asn1.ASN1ObjectIdentifier hashAlg, Date genTime)
            throws Exception {
        org.bouncycastle.asn1.cms.SignedData sd = org.bouncycastle.asn1.cms.SignedData.getInstance(
                new CMSSignedData(cms).toASN1Structure().getContent());
        MessageDigest md = MessageDigest.getInstance(hashAlg.getId(), BC);
        ASN1EncodableVector index = new ASN1EncodableVector();
        if (!hashAlg.equals(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)) {
            index.add(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(hashAlg));
        }
        org.bouncycastle.asn1.ASN1Set unsigned = org.bouncycastle.asn1.cms.SignerInfo.getInstance(
                sd.getSignerInfos().getObjectAt(0)).getUnauthenticatedAttributes();
        for (org.bouncycastle.asn1.ASN1Set set : new org.bouncycastle.asn1.ASN1Set[] { sd.getCertificates(), sd.getCRLs(), unsigned }) {
            ASN1EncodableVector hashes = new ASN1EncodableVector();
            for (int i = 0; set != null && i < set.size(); i++) {
                hashes.add(new org.bouncycastle.asn1.DEROctetString(md.digest(set.getObjectAt(i).toASN1Primitive().getEncoded("DER"))));
            }
            index.add(new org.bouncycastle.asn1.DERSequence(hashes));
        }
        org.bouncycastle.asn1.DERSequence atsHashIndex = new org.bouncycastle.asn1.DERSequence(index);
        SignedDataStream sds = new SignedDataStream(new ByteArrayInputStream(cms));
        byte[] imprint = iaik.pdf.parameters.CadesAParameters.calculateArchiveTimestampImprint(sds, sds.getSignerInfos()[0],
                new iaik.asn1.structures.AlgorithmID(hashAlg.getId()), atsHashIndex.getEncoded("DER"));
        CMSSignedData token = timeStampDigest(tsa, hashAlg, imprint, genTime).toCMSSignedData();
        SignerInformation tsi = SignerInformation.replaceUnsignedAttributes(token.getSignerInfos().getSigners().iterator()
                .next(), new AttributeTable(new Attribute(new org.bouncycastle.asn1.ASN1ObjectIdentifier("0.4.0.19122.1.5"),
                        new DERSet(atsHashIndex))));
        byte[] ats = CMSSignedData.replaceSigners(token, new SignerInformationStore(tsi)).getEncoded("DER");
        return addUnsignedAttributes(cms, attribute("0.4.0.1733.2.4", ats));
    }
}
