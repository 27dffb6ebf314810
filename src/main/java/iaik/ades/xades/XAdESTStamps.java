/*
 * Sorts a signature's timestamps into five sets by kind at construction, using XAdESUtil's
 * extractors, and hands them to the validator. The SigAndRefs and RefsOnly getters both return the
 * same refTimeStamps set. Only the individual-data-objects getter returns a copy; the others
 * return the stored set itself. extractPOES derives proof-of-existence data from the archive
 * timestamps.
 */
package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.ades.util.AdESUtil;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class XAdESTStamps implements XAdESTimeStamps {

  private Set<TimeStamp> signatureTimeStamps = null;
  private Set<TimeStamp> archiveTimeStamps = null;
  private Set<TimeStamp> refTimeStamps = null;
  private Set<TimeStamp> allDataObjTimeStamps = null;
  private Set<TimeStamp> indivDataObjTimeStamps = null;
  
  /**
   * All five sets are filled once here, and nothing refreshes them if the signature changes later.
   */
  public XAdESTStamps(XAdESSignature signature) 
  {
	  signatureTimeStamps = XAdESUtil.getSignatureTimeStamps(signature);
	  archiveTimeStamps = XAdESUtil.getArchiveTimeStamps(signature);
	  refTimeStamps = XAdESUtil.getRefTimeStamps(signature);
	  allDataObjTimeStamps = XAdESUtil.getAllDataObjTimeStamps(signature);
	  indivDataObjTimeStamps = XAdESUtil.getIndivDataObjTimeStamps(signature);
  }
  
  public Set<TimeStamp> getArchiveTimeStamps()
  {
    return archiveTimeStamps;
  }

  public Set<TimeStamp> getSignatureTimeStamps()
  {
    return signatureTimeStamps;
  }

  public Set<TimeStamp> getSigAndRefsTimeStamps()
  {
    return refTimeStamps;
  }

  public Set<TimeStamp> getRefsOnlyTimeStamps()
  {
    return refTimeStamps;
  }

  public Set<TimeStamp> getAllDataObjectsTimeStamps()
  {
    return allDataObjTimeStamps;
  }

  public Set<TimeStamp> getIndividualDataObjectsTimeStamps()
  {
	// The copy lets callers change the returned set without touching the stored one.
	return new HashSet<TimeStamp>(indivDataObjTimeStamps);
  }

  public POEContainer extractPOES(ValidationData validationData,
                                  ValidationReport pRep)
  {
	// The archive timestamps are copied into a list for AdESUtil, so the set's iteration order
	// decides the list order.
	return AdESUtil.extractPOEFromArchive(validationData, new ArrayList<TimeStamp>(archiveTimeStamps), pRep);
  }
}
