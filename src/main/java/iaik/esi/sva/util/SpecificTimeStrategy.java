package iaik.esi.sva.util;

import java.util.Date;

/**
 * An {@link ITimeStrategy} that returns a user defined time.
 * 
 */
public class SpecificTimeStrategy implements ITimeStrategy {
    
    private Date time;

    /**
     * Creates a {@link SpecificTimeStrategy} with a given date. If the date
	 * is <code>null</code>, the current system time will be used.
	 * 
     * @param date the user given date.
	 */
	public SpecificTimeStrategy(Date date) {
		// Null is resolved once here, so the fallback time is fixed at construction rather than
		// taken on each call.
		time = (date == null) ? new Date() : date;
	}
	
	/**
	 * Returns the user given date.
	 * @see iaik.esi.sva.util.ITimeStrategy#getTime()
	 */
	public Date getTime() {
		return this.time;
	}
}
