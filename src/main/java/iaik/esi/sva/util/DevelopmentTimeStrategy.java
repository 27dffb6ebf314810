package iaik.esi.sva.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class providing the valid date for development.
 * 
 */
public class DevelopmentTimeStrategy implements ITimeStrategy {
	
	/**
	 * Returns May 12, 2013, 00:00 in the default time zone.
	 * @see iaik.esi.sva.util.ITimeStrategy#getTime()
	 */
	public Date getTime() {
	    // Calendar months are zero-based, so 4 selects the fifth month; the result does not follow
	    // the clock.
	    GregorianCalendar gc = new GregorianCalendar(2013, 4, 12);
		return gc.getTime();
	}
}
