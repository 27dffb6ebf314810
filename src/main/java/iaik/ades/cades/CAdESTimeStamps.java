package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * The Interface CAdESTimeStamps.
 * 
 */
public interface CAdESTimeStamps extends TimeStamps {

	/**
	 * Gets the content time stamps.
	 * 
	 * @return the content time stamps
	 */
	public Set<TimeStamp> getContentTimeStamps();

}
