package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * The time-stamps of a XAdES signature, including its data-object time-stamps.
 */
public interface XAdESTimeStamps extends TimeStamps {

  public Set<TimeStamp> getAllDataObjectsTimeStamps();

  public Set<TimeStamp> getIndividualDataObjectsTimeStamps();
}
