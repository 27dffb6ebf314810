package iaik.esi.sva.util;

import java.util.Date;

/**
 * This is the default {@link ITimeStrategy}, using the actual
 * system time for validation.
 * 
 */
public class CurrentTimeStrategy implements ITimeStrategy {
	
	/**
	 * Returns the current system time.
	 * @see iaik.esi.sva.util.ITimeStrategy#getTime()
	 */
	public Date getTime() {
		// Creates a fresh Date per call, so two calls within one validation may differ.
		return new Date();
	}
}
