package iaik.esi.sva.util;

import java.util.Calendar;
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
	    // The result does not follow the clock.
		return new GregorianCalendar(2013, Calendar.MAY, 12).getTime();
	}
}
