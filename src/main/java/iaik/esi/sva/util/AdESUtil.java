/*
 * Copies the certificates, CRLs and OCSP responses carried in an AdES signature's certificate
 * validation data into typed arrays. Each method walks the getter chain from the signature and
 * turns a null anywhere along it into a null result rather than an exception.
 */
package iaik.esi.sva.util;

import iaik.ades.AdESSignature;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

/**
 * Provides utility functions when working with advanced electronic signatures.
 * 
 */
public class AdESUtil {

	public static X509Certificate[] extractSuppliedCertificates(AdESSignature adesSignature) {
		X509Certificate[] suppliedCertificates = null;
		try {
			Set<X509Certificate> suppliedCertificateSet =  adesSignature.getCertificateValidationData().getCertificateData();
			suppliedCertificates =
            suppliedCertificateSet.toArray(
                    new X509Certificate[suppliedCertificateSet.size()]);
		} catch (NullPointerException e) {
			// A null signature, validation data or certificate set ends here, so callers must
			// check for null as well as an empty array.
			return null;
		}
		return suppliedCertificates;
	}

	public static X509CRL[] extractSuppliedCRLs(AdESSignature adesSignature) {
		X509CRL[] suppliedCRLs = null;
		try {
			// Missing revocation data also yields null here, not an empty array.
			Set<X509CRL> suppliedCRLSet = adesSignature.getCertificateValidationData().getRevocationData().getCrlData();
			suppliedCRLs = suppliedCRLSet.toArray(
	                new X509CRL[suppliedCRLSet.size()]);
		} catch (NullPointerException e) {
			return null;
		}
		return suppliedCRLs;
	}
	
	public static OCSPResponse[] extractSuppliedOCSPResponses(AdESSignature adesSignature) {
		OCSPResponse[] suppliedOCSPResps = null;
		try {
			Set<OCSPResponse> suppliedOCSPRespSet = adesSignature.getCertificateValidationData().getRevocationData().getOcspData();
			suppliedOCSPResps =
			suppliedOCSPRespSet.toArray(
	                new OCSPResponse[suppliedOCSPRespSet.size()]);
		} catch (NullPointerException e) {
			return null;
		}
		return suppliedOCSPResps;
	}
}
