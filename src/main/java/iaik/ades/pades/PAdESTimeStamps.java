package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * This interface describes the methods of a collection of timetamps that can be
 * found within a PAdES document in the context a given signature.
 */
public interface PAdESTimeStamps extends TimeStamps {

  /**
   * @return the found content timestamps.
   */
  public Set<TimeStamp> getContentTimeStamps();

  /**
   * @return the set of documents timestamps.
   */
  public Set<TimeStamp> getDocumentTimeStamps();

}
