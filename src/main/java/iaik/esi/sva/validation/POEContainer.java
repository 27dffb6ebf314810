package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormat;
import iaik.ades.POEType;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds proof-of-existence times, one map per kind of object. Lookups go by the key type's equals
 * and hashCode. For certificates, CRLs and OCSP responses, a repeated key overwrites the time, so
 * the last one added wins; a signature keeps the earliest time proven for it.
 */
public class POEContainer {

    protected Map<POEType, POEFormat> poes;
    protected Map<X509Certificate, java.util.Date> certPoes;
    protected Map<X509CRL, java.util.Date> crlPoes;
    protected Map<OCSPResponse, java.util.Date> ocspPoes;
    protected Map<AdESSignature, java.util.Date> adesPoes;

    public POEContainer() {
        poes = new HashMap<POEType, POEFormat>();
        certPoes = new HashMap<X509Certificate, java.util.Date>();
        crlPoes = new HashMap<X509CRL, java.util.Date>();
        ocspPoes = new HashMap<OCSPResponse, java.util.Date>();
        adesPoes = new HashMap<AdESSignature, java.util.Date>();
    }

    public void addPOE(X509Certificate certificate, java.util.Date time) {
        this.certPoes.put(certificate, time);
    }

    public void addPOE(X509CRL crl, java.util.Date time) {
        this.crlPoes.put(crl, time);
    }

    public void addPOE(OCSPResponse response, java.util.Date time) {
        this.ocspPoes.put(response, time);
    }

    public void addPOE(AdESSignature adESSignature,
            java.util.Date time) {
        java.util.Date stored = this.adesPoes.get(adESSignature);
        if (stored == null || time.before(stored)) {
            this.adesPoes.put(adESSignature, time);
        }
    }

    /**
     * Keeps only the earliest POE per type. For example, with a stored time T2, a new POE at an
     * earlier T1 replaces it, while one at a later T3 is dropped. A tie keeps the stored entry.
     */
    public void addPOE(POEFormat format) {
        if (poes.containsKey(format.getPOEType())) {
            if (poes.get(format.getPOEType()).getTime().after(format.getTime())) {
                poes.remove(format.getPOEType());
                poes.put(format.getPOEType(), format);
            }
        } else {
            poes.put(format.getPOEType(), format);
        }
    }

    /**
     * Merges through the addPOE methods, so the same rules apply as for single additions.
     */
    public void addAll(POEContainer container) {

        for (POEType type : container.poes.keySet()) {
            addPOE(container.poes.get(type));
        }

        for (X509Certificate cert : container.certPoes.keySet()) {
            addPOE(cert, container.certPoes.get(cert));
        }

        for (X509CRL crl : container.crlPoes.keySet()) {
            addPOE(crl, container.crlPoes.get(crl));
        }

        for (OCSPResponse ocsp : container.ocspPoes.keySet()) {
            addPOE(ocsp, container.ocspPoes.get(ocsp));
        }

        for (AdESSignature signature : container.adesPoes.keySet()) {
            addPOE(signature, container.adesPoes.get(signature));
        }



    }

    /**
     * Returns the time of Proof of Existence of the given
     * <code>certificate</code>. If no POE is stored, the time of the time
     * strategy of <code>validationObject</code> is returned.
     * @param certificate the certificate for which POE is read from the container
     * @param validationObject the validation object providing the default time
     * @return POE time or the default time
     */
    public java.util.Date getPOEbyCert(X509Certificate certificate, ValidationObject validationObject) {
        // containsKey is used instead of a null check, so a key stored with a null time returns
        // null rather than the default.
        if (this.certPoes.containsKey(certificate)) {
            return this.certPoes.get(certificate);
        }


        // With no POE stored, the validation object's current time is used. Callers cannot tell
        // this default from a real POE.
        return validationObject.getTimeStrategy().getTime();
    }

    /**
     * Returns the time of Proof of Existence of the given <code>crl</code>.
     * If no POE is stored, the time of the time strategy of
     * <code>validationObject</code> is returned.
     * @param crl the crl for which POE is read from the container
     * @param validationObject the validation object providing the default time
     * @return POE time or the default time
     */
    public java.util.Date getPOEbyCRL(X509CRL crl,
            ValidationObject validationObject) {
        if (this.crlPoes.containsKey(crl)) {
            return this.crlPoes.get(crl);
        }

        return validationObject.getTimeStrategy().getTime();
    }

    /**
     * Returns the time of Proof of Existence of the given <code>response</code>.
     * If no POE is stored, the time of the time strategy of
     * <code>validationObject</code> is returned.
     * @param response the OCSP response for which POE is read from the container
     * @param validationObject the validation object providing the default time
     * @return POE time or the default time
     */
    public java.util.Date getPOEbyOCSP(OCSPResponse response,
            ValidationObject validationObject) {
        if (this.ocspPoes.containsKey(response)) {
            return this.ocspPoes.get(response);
        }

        return validationObject.getTimeStrategy().getTime();
    }

    /**
     * Returns the time of Proof of Existence of the given <code>adest</code>.
     * If no POE is stored, the time of the time strategy of
     * <code>validationObject</code> is returned.
     * @param adest the AdES signature for which POE is read from the container
     * @param validationObject the validation object providing the default time
     * @return POE time or the default time
     */
    public java.util.Date getPOEbyAdESSignature(AdESSignature adest,
            ValidationObject validationObject) {
        if (this.adesPoes.containsKey(adest)) {
            return this.adesPoes.get(adest);
        }

        return validationObject.getTimeStrategy().getTime();
    }

    /**
     * Returns the time of Proof of Existence of the given <code>type</code>.
     * If no POE is stored, the time of the time strategy of
     * <code>validationObject</code> is returned.
     * @param type the POE type for which POE is read from the container
     * @param validationObject the validation object providing the default time
     * @return POE time or the default time
     */
    public java.util.Date getPOEbyType(POEType type, ValidationObject validationObject) {
        if (this.poes.containsKey(type)) {
            return this.poes.get(type).getTime();
        }

        return validationObject.getTimeStrategy().getTime();
    }

    /**
     * Checks if the POEConatiner is complete empty
     *
     * @return <code>true</code> if empty, otherwise <code>false</code>
     */
    public boolean isEmpty() {
        // True only when all five maps are empty.
        boolean result = true;
        if (poes.isEmpty() == false) {
            result = false;
        } else if (!adesPoes.isEmpty()) {
            result = false;
        } else if (!certPoes.isEmpty()) {
            result = false;
        } else if (!crlPoes.isEmpty()) {
            result = false;
        } else if (!ocspPoes.isEmpty()) {
            result = false;
        }



        return result;
    }

    /**
     * Checks if the generic POE map is empty.
     *
     * @return <code>true</code> if generic POE map is empty
     */
    public boolean POEFormatisEmpty() {
        // Only the generic map is checked; a container with only certificate POEs still returns
        // true here.
        return poes.isEmpty();
    }

    /**
     * Checks if the POE map for certificates is empty.
     *
     * @return <code>true</code> if POE map for certificates is empty
     */
    public boolean POECertIsEmpty() {
        return certPoes.isEmpty();
    }

    /**
     * Checks if the POE map for CRLs is empty.
     *
     * @return <code>true</code> if POE map for CRLs is empty
     */
    public boolean POECrlIsEmpty() {
        return crlPoes.isEmpty();
    }

    /**
     * Checks if the POE map for OCSP responses is empty.
     *
     * @return <code>true</code> if POE map for OCSP responses is empty
     */
    public boolean POEOcspIsEmpty() {
        return ocspPoes.isEmpty();
    }

    /**
     * Checks if the POE map for AdES signatures is empty.
     *
     * @return <code>true</code> if POE map for AdES signatures is empty
     */
    public boolean POEAdESIsEmpty() {
        return adesPoes.isEmpty();
    }
}
