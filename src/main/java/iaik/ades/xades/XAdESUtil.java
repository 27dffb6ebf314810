/*
 * Reads parts of a parsed XAdES signature by walking its qualifying properties down to the
 * unsigned signature properties, revocation values or signed data object properties, and gives
 * back null or an empty result as soon as an element on that path is missing. The extract methods
 * return lists or arrays of the encapsulated certificates, CRLs, OCSP responses and time stamps.
 * The get…TimeStamps methods pass each time stamp through validationDataOf and stampOf, wrapping
 * it in a TimeStamp that carries its TSA certificate, its own validation data, its time and the
 * result of its signature check. loadCertFromKeyInfo returns the first iaik certificate found in a
 * KeyInfo, and every method is static with no shared state.
 */
package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class XAdESUtil {

    /**
     * True when the unsigned signature properties hold at least one archive, refs or signature
     * time stamp; the signed data object properties are not consulted. Each list is tested for
     * null before its size, so a missing list counts as empty. The extract and get…TimeStamps
     * methods below use this as their gate, and passing it also guarantees that qualifying and
     * unsigned properties exist for their chained calls.
     */
    public static boolean containsContentTimestamp(XAdESSignature xadesSignature) {
        QualifyingProperties qp = xadesSignature.getQualifyingProperties();
        if (qp == null)
            return false;
        UnsignedProperties up = qp.getUnsignedProperties();
        if (up == null)
            return false;
        UnsignedSignatureProperties sigProps = up.getUnsignedSignatureProperties();
        if (sigProps != null) {
            if (sigProps.getArchiveTimeStamps() != null && sigProps.getArchiveTimeStamps().size() > 0) {
                return true;
            }
            if (sigProps.getRefsTimeStamps() != null && sigProps.getRefsTimeStamps().size() > 0) {
                return true;
            }
            if (sigProps.getSignatureTimeStamps() != null && sigProps.getSignatureTimeStamps().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a non-empty SignatureTimeStamp list is present. The negated condition turns
     * false as soon as the properties or the list are missing or the size is zero.
     */
    public static boolean containsSignatureTimestamp(XAdESSignature xadesSignature) {
        QualifyingProperties qp = xadesSignature.getQualifyingProperties();
        if (qp == null)
            return false;
        UnsignedProperties up = qp.getUnsignedProperties();
        if (up == null)
            return false;
        UnsignedSignatureProperties sigProps = up.getUnsignedSignatureProperties();
        return !(sigProps == null || sigProps.getSignatureTimeStamps() == null || sigProps.getSignatureTimeStamps()
                .size() <= 0);
    }

    /**
     * Returns null when the gate finds no stamps. Otherwise it returns a new list of archive, then
     * refs, then signature stamps, in that order. addAll copies the references, so changes to the
     * result do not touch the signature's own lists, and a stamp present in two lists appears
     * twice.
     */
    public static List<XAdESTimeStamp> extractContentTimestamps(XAdESSignature xadesSignature) {
        if (!containsContentTimestamp(xadesSignature))
            return null;
        UnsignedProperties up = xadesSignature.getQualifyingProperties().getUnsignedProperties();
        UnsignedSignatureProperties sigProps = up.getUnsignedSignatureProperties();
        if (sigProps != null) {
            List<XAdESTimeStamp> result = new ArrayList<XAdESTimeStamp>();
            if (sigProps.getArchiveTimeStamps() != null) {
                result.addAll(sigProps.getArchiveTimeStamps());
            }
            if (sigProps.getRefsTimeStamps() != null) {
                result.addAll(sigProps.getRefsTimeStamps());
            }
            if (sigProps.getSignatureTimeStamps() != null) {
                result.addAll(sigProps.getSignatureTimeStamps());
            }
            return result;
        } else {
            return null;
        }

    }

    /**
     * Collects only the signature time stamps, but it is gated by the broader check. For example,
     * a signature with one archive stamp and no signature stamps passes the gate and gets an empty
     * list, whereas a signature with no stamps at all gets null.
     */
    public static List<XAdESTimeStamp> extractSignatureTimestamps(XAdESSignature xadesSignature) {
        if (!containsContentTimestamp(xadesSignature))
            return null;
        UnsignedProperties up = xadesSignature.getQualifyingProperties().getUnsignedProperties();
        UnsignedSignatureProperties sigProps = up.getUnsignedSignatureProperties();
        if (sigProps != null) {
            List<XAdESTimeStamp> result = new ArrayList<XAdESTimeStamp>();
            if (sigProps.getSignatureTimeStamps() != null) {
                result.addAll(sigProps.getSignatureTimeStamps());
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Unwraps the unsigned CertificateValues into an array. It returns null when the properties,
     * the values or the list are missing, and an empty array when the list is empty. The cast
     * throws ClassCastException if getX509Certificate returns a certificate object that is not the
     * iaik class.
     */
    @SuppressWarnings("unchecked")
    public static X509Certificate[] extractSuppliedCertificates(XAdESSignature xadesSignature) {
        UnsignedSignatureProperties usp = getUnsignendSignatureProperties(xadesSignature);
        if (usp == null)
            return null;
        CertificateValues cv = usp.getCertificateValues();
        if (cv == null)
            return null;
        List<EncapsulatedX509Certificate> cl = cv.getCertificates();
        if (cl == null)
            return null;
        List<iaik.x509.X509Certificate> result = new ArrayList<iaik.x509.X509Certificate>();
        for (Iterator<EncapsulatedX509Certificate> it = cl.iterator(); it.hasNext();) {
            // Entries are taken as Object and checked with instanceof, which is false for null, so
            // null entries are skipped instead of being dereferenced.
            Object o = it.next();
            if (o instanceof EncapsulatedX509Certificate) {
                EncapsulatedX509Certificate crt = (EncapsulatedX509Certificate) o;
                result.add((X509Certificate) crt.getX509Certificate());
            }
        }
        return result.toArray(new X509Certificate[0]);
    }

    /**
     * Same shape for the CRLs of the revocation values: null when they are missing, otherwise one
     * array element per list entry, kept in list order.
     */
    @SuppressWarnings("unchecked")
    public static X509CRL[] extractSuppliedCRLs(XAdESSignature xadesSignature) {
        RevocationValues rv = getRevocationValues(xadesSignature);
        if (rv == null)
            return null;
        List<EncapsulatedCRLValue> crlValues = rv.getCRLValues();
        if (crlValues == null)
            return null;
        List<iaik.x509.X509CRL> result = new ArrayList<iaik.x509.X509CRL>();

        for (Iterator<EncapsulatedCRLValue> it = crlValues.iterator(); it.hasNext();) {
            EncapsulatedCRLValue crlValue = it.next();
            result.add((X509CRL) crlValue.getCRL());
        }
        return result.toArray(new X509CRL[0]);
    }

    /**
     * Each encapsulated OCSP value is rebuilt through the OCSPResponse constructor. Any exception
     * there drops that entry, so the array can be shorter than the list, and it is empty if no
     * entry can be read.
     */
    @SuppressWarnings("unchecked")
    public static OCSPResponse[] extractSuppliedOCSPResponses(XAdESSignature xadesSignature) {
        RevocationValues rv = getRevocationValues(xadesSignature);
        if (rv == null)
            return null;
        List<EncapsulatedOCSPValue> ocspValues = rv.getOCSPValues();
        if (ocspValues == null)
            return null;
        List<OCSPResponse> result = new ArrayList<OCSPResponse>();

        for (Iterator<EncapsulatedOCSPValue> it = ocspValues.iterator(); it.hasNext();) {
            EncapsulatedOCSPValue ocspVal = it.next();
            try {
                result.add(new OCSPResponse(ocspVal.getOCSPResponse()));
            } catch (Exception e) {
            }
        }
        return result.toArray(new OCSPResponse[0]);
    }

    /**
     * Follows qualifying properties, then unsigned properties, then unsigned signature properties,
     * returning null at the first missing link. extractSuppliedCertificates and
     * getRevocationValues build on it.
     */
    public static UnsignedSignatureProperties getUnsignendSignatureProperties(XAdESSignature xadesSignature) {
        QualifyingProperties qp = xadesSignature.getQualifyingProperties();
        if (qp == null)
            return null;
        UnsignedProperties up = qp.getUnsignedProperties();
        if (up == null)
            return null;
        return up.getUnsignedSignatureProperties();
    }

    /**
     * Same stepwise walk, but along the signed branch, ending at the signed signature properties.
     */
    public static SignedSignatureProperties getSignedSignaturePorperties(XAdESSignature xadesSignature) {
        QualifyingProperties qp = xadesSignature.getQualifyingProperties();
        if (qp == null)
            return null;
        SignedProperties sp = qp.getSignedProperties();
        if (sp == null)
            return null;
        return sp.getSignedSignatureProperties();
    }

    /**
     * Null when either the unsigned signature properties or their revocation values are absent.
     * Both revocation extract methods start here and treat null as "nothing supplied".
     */
    public static RevocationValues getRevocationValues(XAdESSignature xadesSignature) {
        UnsignedSignatureProperties usp = getUnsignendSignatureProperties(xadesSignature);
        if (usp == null)
            return null;
        return usp.getRevocationValues();
    }

    /**
     * Wraps each SignatureTimeStamp into a TimeStamp. The result is a new set and never null: it
     * is empty when the gate finds no stamps or the unsigned signature properties are missing.
     */
    public static Set<TimeStamp> getSignatureTimeStamps(XAdESSignature xadesSignature) {
        Set<TimeStamp> result = new HashSet<TimeStamp>();
        if (!containsContentTimestamp(xadesSignature)) {
            return result;
        }
        // The stamps are first copied into a local list, so the loop below iterates that copy and
        // not the properties' own list.
        List<XAdESTimeStamp> signatureTS = new ArrayList<XAdESTimeStamp>();
        UnsignedSignatureProperties usp = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                .getUnsignedSignatureProperties();
        if (usp == null) {
            return result;
        }
        if (usp.getSignatureTimeStamps() != null) {
            signatureTS.addAll(usp.getSignatureTimeStamps());
        }
        for (Iterator<XAdESTimeStamp> it = signatureTS.iterator(); it.hasNext();) {
            XAdESTimeStamp tst = it.next();
            // The validation data is looked up per stamp, so each stamp carries only its own
            // certificates and revocation values.
            // The result is a HashSet, so stamps that XAdESTStamp treats as equal are kept only
            // once.
            result.add(stampOf(tst, validationDataOf(usp.getTimestampValidationData(tst))));
        }

        return result;
    }

    /**
     * Same flow as getSignatureTimeStamps, over the ArchiveTimeStamp list. Each stamp's validation
     * data is looked up by the stamp itself.
     */
    public static Set<TimeStamp> getArchiveTimeStamps(XAdESSignature xadesSignature) {
        Set<TimeStamp> result = new HashSet<TimeStamp>();
        if (!containsContentTimestamp(xadesSignature)) {
            return result;
        }
        List<XAdESTimeStamp> archiveTS = new ArrayList<XAdESTimeStamp>();
        UnsignedSignatureProperties usp = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                .getUnsignedSignatureProperties();
        if (usp == null) {
            return result;
        }
        if (usp.getArchiveTimeStamps() != null) {
            archiveTS.addAll(usp.getArchiveTimeStamps());
        }
        for (Iterator<XAdESTimeStamp> it = archiveTS.iterator(); it.hasNext();) {
            XAdESTimeStamp tst = it.next();
            result.add(stampOf(tst, validationDataOf(usp.getTimestampValidationData(tst))));
        }

        return result;
    }

    /**
     * Same flow again, over the RefsOnlyTimeStamp list, with per-stamp validation data.
     */
    public static Set<TimeStamp> getRefTimeStamps(XAdESSignature xadesSignature) {
        Set<TimeStamp> result = new HashSet<TimeStamp>();
        if (!containsContentTimestamp(xadesSignature)) {
            return result;
        }
        List<XAdESTimeStamp> refsTS = new ArrayList<XAdESTimeStamp>();
        UnsignedSignatureProperties usp = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                .getUnsignedSignatureProperties();
        if (usp == null) {
            return result;
        }
        if (usp.getRefsTimeStamps() != null) {
            refsTS.addAll(usp.getRefsTimeStamps());
        }
        for (Iterator<XAdESTimeStamp> it = refsTS.iterator(); it.hasNext();) {
            XAdESTimeStamp tst = it.next();
            result.add(stampOf(tst, validationDataOf(usp.getTimestampValidationData(tst))));
        }

        return result;
    }

    /**
     * Reads the AllDataObjectsTimeStamp entries of the signed data object properties. This path
     * does not use the unsigned-property gate.
     */
    public static Set<TimeStamp> getAllDataObjTimeStamps(XAdESSignature xadesSignature) {
        Set<TimeStamp> result = new HashSet<TimeStamp>();
        List<XAdESTimeStamp> allDataObjectsTS = new ArrayList<XAdESTimeStamp>();
        SignedDataObjectProperties dop = null;
        // If the qualifying or signed properties are missing, the chained call throws
        // NullPointerException, which is caught here and turned into an empty set.
        try {
            dop = xadesSignature.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties();
        } catch (NullPointerException e) {
            return result;
        }
        if (dop == null) {
            return result;
        }
        if (dop.getAllDataObjectsTimeStamps() != null) {
            allDataObjectsTS.addAll(dop.getAllDataObjectsTimeStamps());
        }
        for (Iterator<XAdESTimeStamp> it = allDataObjectsTS.iterator(); it.hasNext();) {
            XAdESTimeStamp tst = it.next();
            // validation data for data object time stamps is always empty
            result.add(stampOf(tst, new XAdESCertificateValidationData()));
        }

        return result;
    }

    /**
     * Same flow as getAllDataObjTimeStamps, over the IndividualDataObjectsTimeStamp entries, also
     * with empty validation data for each stamp.
     */
    public static Set<TimeStamp> getIndivDataObjTimeStamps(XAdESSignature xadesSignature) {
        Set<TimeStamp> result = new HashSet<TimeStamp>();
        List<XAdESTimeStamp> individualDataObjectsTS = new ArrayList<XAdESTimeStamp>();
        SignedDataObjectProperties dop = null;
        try {
            dop = xadesSignature.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties();
        } catch (NullPointerException e) {
            return result;
        }
        if (dop == null) {
            return result;
        }
        if (dop.getIndividualDataObjectsTimeStamps() != null) {
            individualDataObjectsTS.addAll(dop.getIndividualDataObjectsTimeStamps());
        }
        for (Iterator<XAdESTimeStamp> it = individualDataObjectsTS.iterator(); it.hasNext();) {
            XAdESTimeStamp tst = it.next();
            result.add(stampOf(tst, new XAdESCertificateValidationData()));
        }

        return result;
    }

    /**
     * Delegates through the context's signature to the KeyInfo overload. A context holding no
     * signature makes this throw NullPointerException.
     */
    public static X509Certificate loadCertFromKeyInfo(XMLSignatureContext ctx) {
        return loadCertFromKeyInfo(ctx.getXAdESSignature().getKeyInfo());

    }

    public static X509Certificate loadCertFromKeyInfo(XAdESSignature xadesSignature) {
        return loadCertFromKeyInfo(xadesSignature.getKeyInfo());
    }

    /**
     * Scans the KeyInfo content in order and returns the first certificate inside the first
     * X509Data that holds one. Other structures and other X509Data entries are skipped, and
     * because of the instanceof test only iaik X509Certificate instances match. It returns null
     * for a null KeyInfo or when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public static X509Certificate loadCertFromKeyInfo(KeyInfo ki) {
        if (ki != null) {
            List<XMLStructure> xmlstructs = ki.getContent();
            for (Iterator<XMLStructure> structIterator = xmlstructs.iterator(); structIterator.hasNext();) {
                XMLStructure xmlstruct = structIterator.next();
                if (xmlstruct instanceof X509Data) {
                    X509Data data = (X509Data) xmlstruct;
                    List<Object> content = data.getContent();
                    for (Iterator<Object> contentIterator = content.iterator(); contentIterator.hasNext();) {
                        Object object = contentIterator.next();
                        if (object instanceof X509Certificate) {
                            return (X509Certificate) object;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The certificates and revocation values of a time stamp's validation data, unwrapped; empty
     * validation data where the stamp has none. Collecting into sets drops duplicate entries and
     * their list order.
     */
    private static XAdESCertificateValidationData validationDataOf(TimeStampValidationData tstValidationData) {
        // A stamp without TimeStampValidationData gets an empty validation data object, so every
        // stamp built by stampOf carries non-null validation data.
        if (tstValidationData == null) {
            return new XAdESCertificateValidationData();
        }
        CertificateValues cvals = tstValidationData.getCertificateValues();
        RevocationValues revVal = tstValidationData.getRevocationValues();
        Set<EncapsulatedX509Certificate> certs = new HashSet<EncapsulatedX509Certificate>();
        Set<EncapsulatedCRLValue> crls = new HashSet<EncapsulatedCRLValue>();
        Set<EncapsulatedOCSPValue> ocspValues = new HashSet<EncapsulatedOCSPValue>();
        if (cvals != null) {
            certs.addAll(cvals.getCertificates());
        }
        // The CRL and OCSP lists are each optional inside the revocation values and are only added
        // when present, leaving the matching set empty otherwise.
        if (revVal != null) {
            if (revVal.getCRLValues() != null)
                crls.addAll(revVal.getCRLValues());
            if (revVal.getOCSPValues() != null)
                ocspValues.addAll(revVal.getOCSPValues());
        }
        // CRLs and OCSP responses are unwrapped separately, and OCSP values that cannot be read
        // drop out in ocspResponsesOf. The resulting revocation data becomes the second argument
        // of the certificate validation data.
        XAdESRevocationData revData = new XAdESRevocationData(crlsOf(crls), ocspResponsesOf(ocspValues));
        return new XAdESCertificateValidationData(certificatesOf(certs), revData);
    }

    /**
     * The stamp with the given validation data, its token checked against the TSA certificate the
     * token holds; without one, the check fails and no algorithm is named.
     */
    private static XAdESTStamp stampOf(XAdESTimeStamp tst, XAdESCertificateValidationData cvd) {
        // The token's time becomes the stamp's time, independent of any signing time in the signed
        // properties.
        Date signingTime = tst.getTimeStampToken().getTime();
        X509Certificate certUsed = (X509Certificate) tst.getTimeStampToken().getTSACertificate();
        // The name comes from the TSA certificate's own signature algorithm, the one its issuer
        // used to sign that certificate, not necessarily the algorithm of the token's signature.
        // It is null when the token holds no TSA certificate.
        String sigalgoName = certUsed == null ? null : certUsed.getSigAlgName();
        boolean validationSuccess = false;
        try {
            // The && short-circuit keeps validateSignature from being called with a null
            // certificate. A TimeStampTokenException leaves the flag false, so a failing check is
            // recorded rather than thrown.
            validationSuccess = certUsed != null && tst.getTimeStampToken().validateSignature(certUsed);
        } catch (TimeStampTokenException e) {
        }
        // The original XAdESTimeStamp is passed along with the derived values, so callers can
        // still reach the raw stamp.
        return new XAdESTStamp(certUsed, cvd, signingTime, validationSuccess, sigalgoName, tst);
    }

    /**
     * The certificates, CRLs and OCSP responses the encapsulated values hold, unwrapped as the
     * signature-based constructors of XAdESCertificateValidationData and XAdESRevocationData do.
     */
    private static Set<X509Certificate> certificatesOf(Set<EncapsulatedX509Certificate> values) {
        Set<X509Certificate> result = new HashSet<X509Certificate>();
        // Elements are taken as Object and checked with instanceof, so a null element in the set
        // is skipped.
        for (Object o : values) {
            if (o instanceof EncapsulatedX509Certificate) {
                result.add((X509Certificate) ((EncapsulatedX509Certificate) o).getX509Certificate());
            }
        }
        return result;
    }

    private static Set<X509CRL> crlsOf(Set<EncapsulatedCRLValue> values) {
        Set<X509CRL> result = new HashSet<X509CRL>();
        // Each CRL is cast to the iaik X509CRL class. An entry whose getCRL returns another class
        // would throw ClassCastException.
        for (EncapsulatedCRLValue value : values) {
            result.add((X509CRL) value.getCRL());
        }
        return result;
    }

    private static Set<OCSPResponse> ocspResponsesOf(Set<EncapsulatedOCSPValue> values) {
        Set<OCSPResponse> result = new HashSet<OCSPResponse>();
        for (EncapsulatedOCSPValue value : values) {
            try {
                result.add(new OCSPResponse(value.getOCSPResponse()));
            } catch (Exception e) {
                // an OCSP value that cannot be read is skipped, as in XAdESRevocationData
            }
        }
        return result;
    }
}
