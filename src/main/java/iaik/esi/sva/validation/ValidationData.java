/*
 * Mutable state shared by all validation steps: the signature, the signer certificate, its chain
 * and revocation data, the path result, the supplied certificates, CRLs and OCSP responses, and
 * the PKI profile and result. backup moves the certificate-related fields into a nested copy and
 * clears them, so a sub-validation such as one of a time stamp certificate can fill its own.
 * restore puts them back. Calls must come in pairs, because a second backup before restore
 * overwrites the first saved state.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESFormResult;
import iaik.ades.AdESSignature;
import iaik.esi.sva.util.AdESUtil;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.List;

/**
 * Container for all data needed by the validation. Includes
 * a reference to the AdESSignature to be validated, as well as an assortment
 * of validation components.
 */
public class ValidationData {

	public enum SignatureFormat {XAdES, PAdES, CAdES};

	// the signature to be validated
	private AdESSignature adESSignature;

	// the signers certificate
	private X509Certificate signerCert;

	// the chain of certificates for the signing certificate
	private List<X509Certificate> chain;

	// revocation information for the signing certificate
	// and its chain
	private List<RevocationInfo> revocationInfos;

	// result of the certificate path validation
	private ValidationResult validationResult;

	// the POEs for the signature
	private POEContainer poeContainer;

	private ValidationData backupData = null;
	
	private X509Certificate[] suppliedCertificates = null;
	private X509CRL[] suppliedCRLs = null;
	private OCSPResponse[] suppliedOCSPResponses = null;
	
	private PKIProfile pkiProfile;
	
	private PKIResult pkiResult;
	
	private AdESFormResult formValidation;

	/**
	 * With this constructor the signature and supplied arrays stay null.
	 */
	public ValidationData(X509Certificate cert) {
		this.signerCert = cert;
	}

	public ValidationData(AdESSignature signature) {
		this.adESSignature = signature;
		// The supplied certificates, CRLs and OCSP responses are taken from the signature once, at
		// construction.
		suppliedCertificates = AdESUtil.extractSuppliedCertificates(adESSignature);
		suppliedCRLs = AdESUtil.extractSuppliedCRLs(adESSignature);
		suppliedOCSPResponses = AdESUtil.extractSuppliedOCSPResponses(adESSignature);
	}

	public void setAdESSignature(AdESSignature adESSignature) {
		this.adESSignature = adESSignature;
	}

	public AdESSignature getAdESSignature() {
		return adESSignature;
	}

	public X509Certificate getSignerCert() {
		return signerCert;
	}

	public void setSignerCert(X509Certificate cert) {
		this.signerCert = cert;
	}

	public List<X509Certificate> getChain() {
		return chain;
	}

	public void setChain(List<X509Certificate> chain) {
		this.chain = chain;
	}

	public POEContainer getPoeContainer() {
		return poeContainer;
	}

	public void setPoeContainer (POEContainer poeContainer) {
		this.poeContainer = poeContainer;
	}

	public List<RevocationInfo> getRevocationInfos() {
		return revocationInfos;
	}

	public void setRevocationInfos (List<RevocationInfo> revocationInfos) {
		this.revocationInfos = revocationInfos;
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}

	public void setValidationResult (ValidationResult validationResult) {
		this.validationResult = validationResult;
	}

	public X509Certificate[] getSuppliedCertificates() {
		return suppliedCertificates;
	}
		
	public X509CRL[] getSuppliedCRLs() {
		return suppliedCRLs;
	}
	
	public OCSPResponse[] getSuppliedOCSPResponses() {
		return suppliedOCSPResponses;
	}
	
	public void setSuppliedCertificates(X509Certificate[] certs) {
		this.suppliedCertificates = certs;
	}
		
	public void setSuppliedCRLs(X509CRL[] crls) {
		this.suppliedCRLs = crls;
	}
	
	public void setSuppliedOCSPResponses(OCSPResponse[] ocspResp) {
		this.suppliedOCSPResponses = ocspResp;
	}
	
	public void setPKIProfile(PKIProfile profile) {
		this.pkiProfile = profile;
	}
	
	public PKIProfile getPKIProfile() {
		return pkiProfile;
	}
	
	public PKIResult getPKIResult() {
		return pkiResult;
	}
	
	public void setPKIResult(PKIResult result) {
		// Only the first non-null result is stored; later calls are ignored, and passing null
		// leaves the slot open.
		if (pkiResult == null) {
			pkiResult = result;
		}
	}
	
	public void backup() {
		// The copy built from the signature extracts the supplied arrays again, but the setters
		// below replace them with the current ones. The PKI profile is copied but left in place
		// and not restored; the POE container, the PKI result and the form result are not touched.
		backupData = new ValidationData(this.adESSignature);
		backupData.setSignerCert(signerCert);
		backupData.setRevocationInfos(revocationInfos);
		backupData.setValidationResult(validationResult);
		backupData.setChain(this.chain);
		backupData.setSuppliedCertificates(suppliedCertificates);
		backupData.setSuppliedCRLs(suppliedCRLs);
		backupData.setSuppliedOCSPResponses(suppliedOCSPResponses);
		backupData.setPKIProfile(pkiProfile);
		signerCert = null;
		this.revocationInfos = null;
		this.validationResult = null;
		this.chain = null;
		this.suppliedCertificates = null;
		this.suppliedCRLs = null;
		this.suppliedOCSPResponses = null;
	}
	
	public void restore() {
		// Without a backup this does nothing. Clearing backupData afterwards makes a second
		// restore a no-op.
		if (backupData == null){
			return;
		}
		setSignerCert(backupData.getSignerCert());
		setRevocationInfos(backupData.getRevocationInfos());
		setValidationResult(backupData.getValidationResult());
		setChain(backupData.getChain());
		setSuppliedCertificates(backupData.suppliedCertificates);
		setSuppliedCRLs(backupData.suppliedCRLs);
		setSuppliedOCSPResponses(backupData.suppliedOCSPResponses);
		this.backupData = null;
		
	}
	
	public iaik.ades.AdESFormResult getFormValidation() {
		return formValidation;
	}

	public void setFormValidation(iaik.ades.AdESFormResult validation) {
		this.formValidation = validation;
	}
}
