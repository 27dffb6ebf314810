package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.ades.util.AdESUtil;
import iaik.asn1.CodingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class CAdESTStamps.
 * 
 */
public class CAdESTStamps implements CAdESTimeStamps {

	/**
	 * The collection of archive timetamps.
	 */
	protected Set<TimeStamp> archiveTimeStamps_;

	/**
	 * The collection of signature timetamps.
	 */
	protected Set<TimeStamp> signatureTimeStamps_;
	
	/**
	 * The collection of content timetamps.
	 */
	protected Set<TimeStamp> contentTimeStamps_;
	
	/**
	 * Instantiates a new ades t stamps.
	 */
	protected CAdESTStamps() {
	}

	/**
	 * Instantiates a new ades t stamps.
	 * 
	 * @param signedData
	 *            the signed data
	 * @param signerInfo
	 *            the signer info
	 * @throws CodingException
	 *             the coding exception
	 * @throws CmsCadesException
	 *             the cms cades exception
	 */
	public CAdESTStamps(SignedDataStream signedData, SignerInfo signerInfo)
			throws CodingException, CmsCadesException {
		// Only archive timestamps receive the signed data stream, because their imprint is
		// recomputed over the signed data itself.
		archiveTimeStamps_ = CAdESUtil.getArchiveTimeStamps(signedData,
				signerInfo);
		// Signature and content timestamps get empty certificate, CRL and OCSP arrays, so their
		// validation data comes only from what each timestamp token carries.
		signatureTimeStamps_ = CAdESUtil.getSignatureTimeStamps(signerInfo, new X509Certificate[0], new X509CRL[0], new OCSPResponse[0]);
		contentTimeStamps_ = CAdESUtil.getContentTimeStamps(signerInfo, new X509Certificate[0], new X509CRL[0], new OCSPResponse[0]);
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getArchiveTimeStamps()
	 */
	public Set<TimeStamp> getArchiveTimeStamps() {
		return archiveTimeStamps_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getSignatureTimeStamps()
	 */
	public Set<TimeStamp> getSignatureTimeStamps() {
		return signatureTimeStamps_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getSigAndRefsTimeStamps()
	 */
	public Set<TimeStamp> getSigAndRefsTimeStamps() {
		// Always a new empty set; this class never collects sig-and-refs timestamps, and callers
		// may modify the result freely.
		return new HashSet<TimeStamp>();
	}
	
	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getRefsOnlyTimeStamps()
	 */
	public Set<TimeStamp> getRefsOnlyTimeStamps() {
		// Always a new empty set; refs-only timestamps are never collected here.
		return new HashSet<TimeStamp>();
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getContentTimeStamps()
	 */
	public Set<TimeStamp> getContentTimeStamps() {
		return contentTimeStamps_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#extractPOES(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
	 */
	public POEContainer extractPOES(ValidationData validationData,
			ValidationReport report) {
		// POEs are drawn only from archive timestamps here. The copy into a list takes the
		// HashSet's iteration order, which is unspecified.
		return AdESUtil.extractPOEFromArchive(validationData,
				new ArrayList<TimeStamp>(archiveTimeStamps_), report);
	}

}
