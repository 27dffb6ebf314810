package iaik.ades;

import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Set;

/**
 * Abstraction for different types of time stamps used in different forms
 * of the AdES profile (e.g. EPES, E-T-forms ...). 
 */
public interface TimeStamps {
  
 	public Set<TimeStamp> getSignatureTimeStamps();

  public Set<TimeStamp> getSigAndRefsTimeStamps();
  
  public Set<TimeStamp> getRefsOnlyTimeStamps();
  
  public Set<TimeStamp> getArchiveTimeStamps();
  
  /**
   * This method extracts Proofs of Existence for the entity optionally 
   * using a ValidationData object and an already created report. 
   *
   * @param vd the optional ValidationData
   * @param report the optional ValidationReport
   * @return the container of the extracted POEs
   */ 
  public POEContainer extractPOES(ValidationData vd, ValidationReport report);
}
